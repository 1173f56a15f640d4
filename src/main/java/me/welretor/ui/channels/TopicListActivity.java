/*
 * Opens the topic channel list as the single pane of a TabFragmentActivity; createIntent adds no
 * extras.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.channels.topicchannel.TopicListFragment;

/**
 * The list of topic channels (route dd://channels without a room).
 */
public class TopicListActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, TopicListActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        return new TopicListFragment();
    }
}
