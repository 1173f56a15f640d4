/*
 * Tab activity whose single pane is the about confirmation fragment. createIntent gives callers
 * the intent that opens it.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class AboutConfirmationFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, AboutConfirmationFragmentActivity.class);
    }

	@Override
	protected Fragment onCreatePane() {
        return new AboutConfirmationFragment();
	}
}
