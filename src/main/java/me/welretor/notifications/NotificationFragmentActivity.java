/*
 * Opens the notifications screen as a single-pane tab activity, handing the unread count from its
 * launching Intent to the NotificationFragment it hosts.
 */
package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Shows the user's notifications (NotificationFragment), opened from the notification count button.
 */
public class NotificationFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, int unreadCount) {
        Intent intent = new Intent(context, NotificationFragmentActivity.class);
        intent.putExtra(NotificationFragment.UNREAD_COUNT, unreadCount);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // A missing extra reads as 0 unread, for example when the activity is started without
        // createIntent.
        return NotificationFragment.getInstance(getIntent().getIntExtra(NotificationFragment.UNREAD_COUNT, 0));
    }
}
