/*
 * Turns each push message that reaches this IntentService into a Payload and acts on it on the
 * service's worker thread. onHandleIntent passes the intent's extras to createPayload, which
 * builds a Gson JsonObject from them and maps it onto Payload. handlePayload then uses the
 * payload's type to choose between two outcomes: a re-fetch of the event and user data, or an
 * Intent for the screen the push concerns plus a notification id. showNotification wraps that
 * Intent in a PendingIntent and posts the notification. GcmBroadcastReceiver.completeWakefulIntent
 * is called last, once handling has returned, whether or not a payload was made.
 */
package me.welretor.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.model.Payload;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.CheckinCommentsFragment;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles a push message that {@link GcmBroadcastReceiver} hands on: the message's extras become a {@link Payload},
 * and its type gives a status-bar notification that opens the route, post, item, conversation, channel or meeting
 * it is about, or (an app refresh) fetches the event's and the user's data again.
 */
public class GcmIntentService extends IntentService {
    private static final String TAG = LogUtils.getTag(GcmIntentService.class);

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Payload payload = createPayload(intent.getExtras());
        // A null payload, from empty extras or text that fails to parse, is dropped with only the
        // error log.
        if (payload != null) {
            handlePayload(payload);
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /** The message's extras, each a field of the payload (aps a JSON object), or null if they make none. */
    private static Payload createPayload(Bundle extras) {
        // With no extras there is nothing to map, so no notification is posted.
        if (extras == null || extras.isEmpty()) {
            return null;
        }
        JsonObject json = new JsonObject();
        try {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    // Every value is read as text. Text beginning with "{" is parsed as JSON, so a
                    // nested object such as aps becomes a JSON object. Anything else stays a
                    // string primitive, which Gson converts to the field's type. A value like
                    // "{Expo} doors open" starts with a brace but is not JSON, so parse throws and
                    // the whole message is dropped.
                    String text = value.toString();
                    json.add(key, text.startsWith("{") ? new JsonParser().parse(text) : new JsonPrimitive(text));
                }
            }
            // Gson ignores keys that have no Payload field, and fields with no key keep their
            // default value.
            return new Gson().fromJson(json, Payload.class);
        } catch (JsonParseException e) {
            DDLog.e(TAG, "Unreadable push message", e);
            return null;
        }
    }

    private void handlePayload(Payload payload) {
        // The default id is the hash of the payload's text. Payloads whose toString matches share
        // an id, so a repeat replaces the earlier notification instead of adding one.
        int notificationId = payload.toString().hashCode();
        Intent intent;
        switch (payload.getPushNotificationType()) {
            case Payload.TYPE_APP_REFRESH:
                // An app refresh shows nothing: it re-fetches both data sets and returns before
                // showNotification.
                ServerApi.getDataDump(null);
                ServerApi.getUserDump(StateManager.getUserId(this), null);
                return;
            case Payload.TYPE_CHECKIN:
            case Payload.TYPE_COMMENT:
            case Payload.TYPE_LIKE:
                // Check-in, comment and like pushes all use the check-in id as notification id.
                // Later pushes about the same post therefore replace the earlier notification
                // rather than stacking.
                notificationId = payload.getCheckinId();
                String activityId = ActivityFeedItem.createActivityIdFromCheckinId(String.valueOf(payload.getCheckinId()));
                // The boolean argument is true only for comment pushes.
                intent = CheckinCommentsFragment.createIntent(this, activityId, null,
                        payload.getPushNotificationType() == Payload.TYPE_COMMENT, notificationId);
                break;
            case Payload.TYPE_WAITLIST:
                // The item id is read from the model that RouteHelper parses out of the payload's
                // route.
                String itemId = RouteHelper.getRouteModelFromRoute(payload.getRoute()).getItemId();
                intent = ItemDetailsFragmentActivity.createItemDetailsIntentWithNotificationTracking(itemId, this,
                        ItemDetailsFragmentActivity.NOTIF_ADDED_TO_WAITLIST);
                break;
            case Payload.TYPE_CHAT:
                // Builds a User holding only the sender's id and name for the direct-messaging
                // intent.
                User sender = new User();
                sender.setUserId(payload.getFromUserId());
                sender.setUserName(payload.getFromUserName());
                intent = MessagingActivity.createIntentDirectMessaging(this, payload.getRoomId(), payload.getMessageIndex(), sender);
                break;
            case Payload.TYPE_CHANNEL:
                intent = MessagingActivity.createIntentChannelRoom(this, payload.getRoomId());
                break;
            case Payload.TYPE_MEETING:
                intent = MeetingDetailsFragmentActivity.createIntent(this, payload.getMeetingId(), true);
                break;
            default:
                // Any other type, including ones not listed, opens whatever screen its route maps
                // to.
                intent = RouteHelper.getIntentFromRoute(payload.getRoute(), this, null);
                break;
        }
        showNotification(payload, intent, notificationId);
    }

    private void showNotification(Payload payload, Intent intent, int notificationId) {
        // A blank or missing title falls back to the app's name.
        String title = StringUtils.isNotBlank(payload.getTitle()) ? payload.getTitle() : getString(R.string.app_name);
        // The notification id doubles as the PendingIntent request code. Pending intents with
        // different codes stay distinct, and FLAG_UPDATE_CURRENT gives a reused code the new
        // intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notifications_icon)
                .setColor(UIUtils.getPrimaryColor(this))
                .setContentTitle(title)
                .setContentText(payload.getAps())
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // notify with an id that is already showing replaces that notification.
        notificationManager.notify(notificationId, builder.build());
    }
}
