/*
 * Hosts ActivityFeedFragment as a tab pane. createIntent stores the global group table URI under
 * "ARGS", and onCreatePane hands all intent extras to the fragment as arguments, which its
 * onCreate reads.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.tables.ActivityGroupTable;

public class ActivityFeedFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(final Context context) {
        final Intent intent = new Intent(context, ActivityFeedFragmentActivity.class);
        intent.putExtra("ARGS", ActivityGroupTable.CONTENT_URI.toString());
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        final Fragment fragment = new ActivityFeedFragment();
        Bundle args = getIntent().getExtras();
        fragment.setArguments(args);
        return fragment;
    }
}
