/*
 * Phone screen listing an item's file links. createIntent stores the item id under "ARGS", and
 * onCreatePane hands a copy of all intent extras to a new FileLinksListFragment as its arguments.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.itemlists.FileLinksListFragment;

public class FileLinksListFragmentActivity extends TabFragmentActivity {
    public static Intent createIntent(Context context, String itemId) {
		Intent i = new Intent(context, FileLinksListFragmentActivity.class);
		i.putExtra("ARGS", itemId);
		return i;
    }

	@Override
	protected Fragment onCreatePane() {
		FileLinksListFragment fr = new FileLinksListFragment();
		Bundle extras = new Bundle(getIntent().getExtras());
		fr.setArguments(extras);
		return fr;
	}
}
