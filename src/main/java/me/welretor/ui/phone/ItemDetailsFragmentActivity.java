/*
 * Phone screen that opens one item's details. onCreate resolves the item id from "ARGS" or the
 * data URI and records a metric for tracked notifications. It shows a toast and finishes when the
 * id is blank, and then shows an ItemRouterFragment built from the item and activity ids. The home
 * button finishes the activity.
 */
package me.welretor.ui.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.view.MenuItem;
import android.widget.Toast;

import java.lang.annotation.Retention;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.ItemRouterFragment;

import org.apache.commons.lang3.StringUtils;

import static java.lang.annotation.RetentionPolicy.SOURCE;

@SuppressWarnings("unused")
public class ItemDetailsFragmentActivity extends TabFragmentActivity {
	/**
	 * With source retention, the IntDef lets lint limit notificationType arguments to the listed
	 * constants and leaves nothing at runtime.
	 */
	@Retention(SOURCE) @IntDef(NOTIF_ADDED_TO_WAITLIST)
	public @interface NotificationType {}
	public static final int NOTIF_ADDED_TO_WAITLIST = 0;

	public static final String INTENT_NOTIFICATION_TYPE = "notificationType";

    public static Intent createItemDetailsIntent(String itemId, Context context) {
		Intent i = new Intent(context, ItemDetailsFragmentActivity.class);
		i.putExtra("ARGS", itemId);
		return i;
    }

	public static Intent createItemDetailsIntentWithNotificationTracking(String itemId, Context context, @NotificationType int notificationType) {
		Intent i = new Intent(context, ItemDetailsFragmentActivity.class);
		i.putExtra("ARGS", itemId);
		i.putExtra(INTENT_NOTIFICATION_TYPE, notificationType);
		return i;
	}	
	
	public static Intent createItemDetailsIntent(String itemId, Context context, String activityId) {
		Intent i = new Intent(context, ItemDetailsFragmentActivity.class);
		i.putExtra("ARGS", itemId);
		i.putExtra("ARGS2", activityId);
		return i;
    }
	
	/**
	 * Falls back to the last path segment of the intent's data URI when "ARGS" is null, empty or
	 * whitespace; for example, a data URI ending in /items/42 gives "42". It returns the blank
	 * value when there is no data URI.
	 */
	public String getItemId() {
    	String itemId = getIntent().getStringExtra("ARGS");
    	
    	if(StringUtils.isBlank(itemId) && getIntent().getData() != null) {
    		itemId = getIntent().getData().getLastPathSegment();
    	}
    	return itemId;
	}
	
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	String itemId = getItemId();
		// This runs before the blank-id check, so the metric is recorded with whatever id was
		// resolved.
		trackIfNotification(itemId); 
        
    	if(StringUtils.isBlank(itemId)){
    		Toast.makeText(this, getString(R.string.unable_to_find_item), Toast.LENGTH_SHORT).show();
    		this.finish();
    	}
    	
    	String activityId = getIntent().getStringExtra("ARGS2");
    	// Intents not built by these factories may carry the activity id under "activity_id"
    	// instead.
    	if(activityId == null) {
    		activityId = getIntent().getStringExtra("activity_id");
    	}
		ItemRouterFragment irf = ItemRouterFragment.createInstance(itemId, activityId);
		showFragment(irf);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if(item.getItemId() == android.R.id.home){			
			this.finish();
			handled = true;
		}else{
			handled =  super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	private void trackIfNotification(String itemId) {
		// hasExtra is checked first because the getIntExtra default 0 equals
		// NOTIF_ADDED_TO_WAITLIST, and without the check every launch would be tracked.
		if(getIntent().hasExtra(INTENT_NOTIFICATION_TYPE)) {
			int notificationType = getIntent().getIntExtra(INTENT_NOTIFICATION_TYPE, 0);
			switch (notificationType) {
				case NOTIF_ADDED_TO_WAITLIST:
					trackWaitlistNotificationAction(itemId);
					break;
			}
		}
	}

	private void trackWaitlistNotificationAction(String itemId) {
		MetricBuilder.create().setMetricType("action").setIdentifier("waitlistOkButton")
				.addMetadata("View", "item")
				.addMetadata("ItemId", itemId).track();
	}
}
