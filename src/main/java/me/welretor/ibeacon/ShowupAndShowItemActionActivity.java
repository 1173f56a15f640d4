/*
 * Handles a tap on an item notification without showing a screen of its own. onCreate records a
 * showup for the item through ServerApi and caches it locally once the server responds. It then
 * opens the item's screen by route, cancels the notification and finishes, so the activity closes
 * whether or not the intent carried extras.
 */
package me.welretor.ibeacon;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Showup;

public class ShowupAndShowItemActionActivity extends Activity {

  public static final String ITEM_ID = "notificationitemid";
  public static final String FROM_NOTIFICATION_PANE = "fromnotificationpane";

  public static Intent createIntent(Context context, String itemId, boolean fromNotificationPane) {
    Intent intent = new Intent(context, ShowupAndShowItemActionActivity.class);
    intent.putExtra(ITEM_ID, itemId);
    intent.putExtra(FROM_NOTIFICATION_PANE, fromNotificationPane);
    return intent;
  }

  /**
   * Leaves out FROM_NOTIFICATION_PANE, so getBoolean reads false and no click metric is tracked.
   */
  public static Intent createIntent(Context context, String itemId) {
    Intent intent = new Intent(context, ShowupAndShowItemActionActivity.class);
    intent.putExtra(ITEM_ID, itemId);
    return intent;
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      final String itemId = extras.getString(ITEM_ID);
      // The click is tracked only when the intent says it came from the notification pane.
      if(getIntent().getExtras().getBoolean(FROM_NOTIFICATION_PANE)) {
        trackUpcomingSessionClick(itemId);
      }
      ServerApi.createShowup(itemId, new NetworkRequestCallBack<Showup>() {
        @Override
        protected void handleResponse(ApiResponse<Showup> response) {
          // Runs only when a response arrives, which may be after this activity has already
          // finished.
          UserContextCacheImpl.getInstance().storeShowup(itemId);
        }
      });
      startActivity(RouteHelper.getIntentFromRoute("dd://item/" + itemId, this, null));
      // The notification must have been posted with the item id's hashCode as its id, and the item
      // id must be present here, because a null id cannot be hashed.
      removeNotification(itemId.hashCode());
    }
    finish();
  }

  private void removeNotification(int id) {
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(id);
  }

  private void trackUpcomingSessionClick(String itemId) {
    MetricBuilder.create()
            .setMetricType("action")
            .setIdentifier("upcomingSessionsNotificationButton")
            .addMetadata("ItemId", itemId)
            .addMetadata("Type", "statusUpdate")
            .track();
  }
}
