/*
 * Phone screen listing a user's badges. The static factory stores the user id under the USER_ID
 * key, and the pane override reads it back to build a BadgesFragment.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.BadgesFragment;

public class BadgesFragmentActivity extends TabFragmentActivity {
    private static final String USER_ID = "USER_ID";

    public static Intent createBadgesFragmentIntent(String userId, Context context) {
        Intent i = new Intent(context, BadgesFragmentActivity.class);
        i.putExtra(USER_ID, userId);
        return i;
    }

    @Override
    protected Fragment onCreatePane() {
        // getStringExtra returns null when the extra is absent, so an intent not built by the
        // factory passes a null user id.
        return BadgesFragment.createFragment(getIntent().getStringExtra(USER_ID), false);
    }
}
