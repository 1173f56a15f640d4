/*
 * Hosts a ChannelsAttendeeListFragment as the single pane of a tab activity; createIntent builds
 * the explicit intent that starts it.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class ChannelsAttendeeListActivity extends TabFragmentActivity{
    public static Intent createIntent(Context c) {
        return new Intent(c, ChannelsAttendeeListActivity.class);
    }
    
	@Override
	protected Fragment onCreatePane() {
		return new ChannelsAttendeeListFragment();
	}
}
