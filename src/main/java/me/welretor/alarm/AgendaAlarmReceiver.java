/*
 * Turns an alarm broadcast for an agenda item into a user notification. The extras carry the item
 * name, id and start time that AgendaAlarmService put on the pending intent. The receiver formats
 * the start time in the default locale's short time style and builds a notification. Both tapping
 * it and its check-in action open the check-in activity. It is posted under the id's hash code.
 */
package me.welretor.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.welretor.R;
import me.welretor.ibeacon.ShowupAndShowItemActionActivity;
import me.welretor.ui.util.UIUtils;

public class AgendaAlarmReceiver extends BroadcastReceiver {

    public static final String ALARM_KEY_ITEM_NAME  = "itemName";
    public static final String ALARM_KEY_ITEM_ID    = "itemId";
    public static final String ALARM_KEY_TIME       = "time";

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra(ALARM_KEY_ITEM_ID);
        String itemName = intent.getStringExtra(ALARM_KEY_ITEM_NAME);
        // Without a time extra this falls back to 0, so the text would show the epoch's time in
        // the local zone.
        long time = intent.getLongExtra(ALARM_KEY_TIME,0);
        String startTime = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.getDefault()).format(new Date(time));
        String timeString = context.getResources().getString(R.string.starts_at) + " " + startTime;
        Intent checkinIntent = ShowupAndShowItemActionActivity.createIntent(context,id,true);
        // The request code is the item id's hash, so each item gets its own pending intent.
        // FLAG_UPDATE_CURRENT refreshes the extras when the same item fires again.
        PendingIntent checkinPendingIntent = PendingIntent.getActivity(context,id.hashCode(),checkinIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder agendaNotificationBuilder = new NotificationCompat.Builder(context);
        agendaNotificationBuilder
                .setSmallIcon(R.drawable.ic_stat_agenda)
                .setColor(UIUtils.getPrimaryColor(context))
                .setLargeIcon(UIUtils.getAppIconAsBitmap(context))
                .setContentTitle(itemName)
                .setContentText(timeString)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(checkinPendingIntent)
                .addAction(R.drawable.ic_check, context.getResources().getString(R.string.check_in), checkinPendingIntent);

        Notification agendaNotification = agendaNotificationBuilder.build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The key is the same id.hashCode() that AgendaAlarmService.removeNotification cancels, so
        // cancelling an item's alarm also clears a notification that is already showing. A repeat
        // alarm for one item replaces its notification rather than adding a second one.
        nm.notify(id.hashCode(), agendaNotification);

    }
}
