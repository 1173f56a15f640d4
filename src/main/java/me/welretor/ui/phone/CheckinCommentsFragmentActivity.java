/*
 * Phone screen for a check-in's comments. Both factories write the same six extras, and the
 * shorter one sets scroll-to-bottom and go-to-comment to false. The pane override copies the whole
 * extras bundle into a new CheckinCommentsFragment as its arguments, so these keys reach the
 * fragment unchanged.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.CheckinCommentsFragment;

public class CheckinCommentsFragmentActivity extends TabFragmentActivity {

	public static Intent createIntent(Context context, ActivityFeedItem item, String activityId, String activityType, boolean showKeyboard) {
		return createIntent(context, item, activityId, activityType, showKeyboard, false, false);
	}

	public static Intent createIntent(Context context, ActivityFeedItem item, String activityId, String activityType, boolean showKeyboard, boolean scrollToBottom, boolean goToCheckInComment) {
    	Intent intent = new Intent(context, CheckinCommentsFragmentActivity.class);
    	intent.putExtra("ACTIVITY_FEED_ITEM_OBJECT", item);
		intent.putExtra("ACTIVITY_ID", activityId);
		// The activity type is stored under the ACTIVITY_GROUP_ID key, not under a key named for
		// the type.
		intent.putExtra("ACTIVITY_GROUP_ID", activityType);
		intent.putExtra("SHOW_KEYBOARD", showKeyboard);
		intent.putExtra("SCROLL_TO_BOTTOM", scrollToBottom);
		intent.putExtra("GO_TO_COMMENT", goToCheckInComment);
    	return intent;
	}
	
	@Override
	protected Fragment onCreatePane() {
		CheckinCommentsFragment fr = new CheckinCommentsFragment();
		// Copying into a new Bundle keeps the fragment's arguments separate from the intent's own
		// bundle.
		Bundle extras = new Bundle(getIntent().getExtras());
		fr.setArguments(extras);
		return fr;
	}
}
