/*
 * Launches a tab activity whose only pane is a ChannelsRoomFragment; createIntent builds the
 * explicit intent that starts it.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class ChannelsRoomListActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ChannelsRoomListActivity.class);
    }

    protected Fragment onCreatePane() {
        return new ChannelsRoomFragment();
    }

}
