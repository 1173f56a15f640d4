/*
 * Turns a beacon message into a system notification. handleBeaconNotification checks the user's
 * setting and reads the message's title, body and action button from the content provider. It then
 * builds and posts the notification and records a view metric. createIntent picks what a tap
 * opens, and that one PendingIntent serves both the notification and its optional action button.
 */
package me.welretor.ibeacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import android.support.v4.app.NotificationCompat;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.model.BeaconMessage;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the notification of a beacon message once the user has stayed near its beacon long enough
 * (SeenBeaconManager counts the time down). The message's title and body come from the beacon_messages
 * table; tapping the notification (or its action button) opens the message's link: an in-app route or a
 * web page, else the app.
 */
public class BeaconNotificationManager {

	private static final String TAG = "BeaconNotification";

	private static final String[] MESSAGE_PROJECTION = {
			BeaconMessagesTable.BeaconMessagesColumns.TITLE,
			BeaconMessagesTable.BeaconMessagesColumns.BODY,
			BeaconMessagesTable.BeaconMessagesColumns.ACTION_BUTTON_TEXT,
			BeaconMessagesTable.BeaconMessagesColumns.ACTION_BUTTON_LINK
	};

	private final Context mContext;

	public BeaconNotificationManager(Context context) {
		// Keeps the application context, so the manager can outlive the caller's activity without
		// holding on to it.
		mContext = context.getApplicationContext();
	}

	public void handleBeaconNotification(DDBeacon beacon, BeaconMessage message) {
		if (!StateManager.isBeaconNotificationEnabled(mContext)) {
			return;
		}

		String title = null;
		String body = null;
		String actionText = null;
		String actionLink = null;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(BeaconMessagesTable.buildBeaconMesssageForIdUri(message.getId()),
					MESSAGE_PROJECTION, null, null, BeaconMessagesTable.DEFAULT_SORT);
			// Reads by column position, so these indexes must follow MESSAGE_PROJECTION's order.
			// An empty cursor or any failure leaves all four values null.
			if (cursor != null && cursor.moveToFirst()) {
				title = cursor.getString(0);
				body = cursor.getString(1);
				actionText = cursor.getString(2);
				actionLink = cursor.getString(3);
			}
		} catch (Exception e) {
			DDLog.e(TAG, "Problems reading beacon message " + message.getId(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// A message with neither title nor body is not shown. With only a body, the app name
		// stands in as the title.
		if (StringUtils.isBlank(title) && StringUtils.isBlank(body)) {
			DDLog.w(TAG, "Nothing to show for beacon message " + message.getId());
			return;
		}
		if (StringUtils.isBlank(title)) {
			title = mContext.getString(R.string.app_name);
		}

		// The message id's hash serves as both the notification id and the request code. A newer
		// notification for the same message therefore replaces the old one, and
		// FLAG_UPDATE_CURRENT refreshes its intent. Two ids with the same hash would share one
		// notification.
		int notificationId = message.getId().hashCode();
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, notificationId, createIntent(actionLink),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.notifications_icon)
				.setColor(UIUtils.getPrimaryColor(mContext))
				.setLargeIcon(UIUtils.getAppIconAsBitmap(mContext))
				.setContentTitle(title)
				.setContentText(body)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		// The button appears only when both its label and its link are set, and it opens the same
		// PendingIntent as a tap on the notification.
		if (StringUtils.isNotBlank(actionText) && StringUtils.isNotBlank(actionLink)) {
			builder.addAction(0, actionText, contentIntent);
		}

		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, builder.build());

		MetricBuilder.create("view", "beaconMessageNotification")
				.addMetadata("BeaconMessageId", message.getId())
				.addMetadata("Beacon", beacon.getBeaconTrackingObject())
				.track();
	}

	private Intent createIntent(String link) {
		Intent intent = null;
		if (StringUtils.isNotBlank(link)) {
			try {
				intent = RouteHelper.getIntentFromRoute(link, mContext, null);
			} catch (Exception e) {
				DDLog.e(TAG, "Problems opening beacon message link " + link, e);
			}
		}
		// Falls back to the app's launch screen when the link is blank, yields no route or throws.
		// When there is no launch intent either, it uses an empty intent, so the caller never gets
		// null.
		if (intent == null) {
			intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		}
		if (intent == null) {
			intent = new Intent();
		}
		return intent;
	}
}
