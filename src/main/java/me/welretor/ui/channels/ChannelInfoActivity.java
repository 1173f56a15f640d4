/*
 * Hosts ChannelInfoFragment in the TabFragmentActivity shell. createIntent builds the launching
 * Intent, carrying the room id, channel name, description and membership flag as extras. Readers
 * must use the public ARG_ constants as the keys.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class ChannelInfoActivity extends TabFragmentActivity {

    public static final String ARG_ROOM_ID = "room_id";
    public static final String ARG_CHANNEL_DESCRIPTION = "channel_description";
    public static final String ARG_CHANNEL_NAME = "channel_name";
    public static final String ARG_IS_MEMBER = "is_member";

    public static Intent createIntent(Context context, @NonNull String channel_id, @NonNull String channel_name, @NonNull String channel_description, @NonNull boolean is_member) {
        Intent showDetail = new Intent(context, ChannelInfoActivity.class);
        // The extras are keyed by constant, so their order here does not matter, even though it
        // differs from the parameter order.
        showDetail.putExtra(ARG_ROOM_ID, channel_id);
        showDetail.putExtra(ARG_CHANNEL_DESCRIPTION, channel_description);
        showDetail.putExtra(ARG_CHANNEL_NAME, channel_name);
        showDetail.putExtra(ARG_IS_MEMBER, is_member);
        return showDetail;
    }


    /**
     * Creates the fragment displayed in this Activity.
     *
     */
    @Override
    protected Fragment onCreatePane() {
        // Each call returns a new fragment and sets no arguments on it.
        return new ChannelInfoFragment();
    }
}
