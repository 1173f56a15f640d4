/*
 * Schedules and cancels alarms that wake AgendaAlarmReceiver ten minutes before an agenda item
 * starts. createIntent builds intents carrying an action plus either one Item or the cached
 * favorite item ids, and onHandleIntent dispatches on that action. The bulk actions query the
 * content provider for the listed ids and handle each cursor row as an Item. Creating requires the
 * cloud-config session notification setting, and each alarm also needs the local agenda setting
 * and a future start date; cancelling has no such checks. Alarms and notifications are both keyed
 * by the item id's hash, so the create and cancel paths build matching pending intents.
 */
package me.welretor.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.StateManager;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.events.AgendaAlarmEvents;
import me.welretor.model.Item;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;

public class AgendaAlarmService extends IntentService {

    public static final String CREATE = "CREATE";
    public static final String CREATE_SINGLE = "CREATESINGLE";
    public static final String CANCEL = "CANCEL";
    public static final String CANCEL_SINGLE = "CANCELSINGLE";
    /**
     * Extra key for the single Item read back by the CREATE_SINGLE and CANCEL_SINGLE paths.
     */
    public static final String ITEM_EXTRA = "BUSINESS";

    /**
     * Extra key for the list of item ids used by the bulk CREATE and CANCEL paths.
     */
    public static final String FAVORITE_ID_EXTRA = "favorite_id";

    /**
     * Assigned at the start of every onHandleIntent, before any execute method runs, so the
     * helpers can rely on it being set.
     */
    private AlarmManager mAlarmManager;
    /**
     * 10 * 60 * 1000 = 600000 ms; an item starting at 10:30 triggers its alarm at 10:20.
     */
    private static final long TIME_BEFORE_NOTIFICATION = 10 * 60 * 1000; // 10 minutes before the item

    public AgendaAlarmService() {
        super("AgendaAlarmService");
    }

    public static Intent createIntent(Context context, Item item, String action) {
        Intent service = new Intent(context, AgendaAlarmService.class);
        service.setAction(action);
        service.putExtra(ITEM_EXTRA, item);
        return service;
    }

    /**
     * When the user cache has no instance, no id list is attached. onHandleIntent then falls back
     * to an empty list, and the bulk query returns no cursor.
     */
    public static Intent createIntent(Context context, String action) {
        Intent service = new Intent(context, AgendaAlarmService.class);
        service.setAction(action);

        if (UserContextCacheImpl.getInstance() != null) {
            @SuppressWarnings("ConstantConditions")
            ArrayList<String> favoriteids = (ArrayList<String>) UserContextCacheImpl.getInstance().getFavoriteItemIds();
            service.putStringArrayListExtra(FAVORITE_ID_EXTRA, favoriteids);
        }

        return service;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        String action = intent.getAction();
        Item intentItem = null;
        // Defaults to an empty list so the bulk paths never get null when the extra is absent.
        ArrayList<String> favids = new ArrayList<>();
        if (intent.getExtras() != null) {
            if (intent.getExtras().get(ITEM_EXTRA) != null)
                intentItem = (Item) intent.getExtras().get(ITEM_EXTRA);
            if (intent.getExtras().get(FAVORITE_ID_EXTRA) != null)
                favids = intent.getExtras().getStringArrayList(FAVORITE_ID_EXTRA);
        }

        Boolean notificationsEnabled = CloudConfigFileManager.isSettingEnabled(getApplicationContext(),CloudConfigSetting.SESSION_NOTIFICATIONS_ENABLED);

        // Only the create actions depend on the cloud setting. Cancelling always runs, so alarms
        // can still be cleared after notifications are switched off. An unknown action does
        // nothing.
        if (CREATE.equals(action) && notificationsEnabled)
            executeCreate(favids);
        else if (CREATE_SINGLE.equals(action) && notificationsEnabled)
            executeCreateSingle(intentItem);
        else if (CANCEL.equals(action))
            executeCancel(favids);
        else if (CANCEL_SINGLE.equals(action))
            executeCancelSingle(intentItem);

    }

    /**
     * Schedules one alarm per cursor row. An exception in the loop is logged and stops the
     * remaining rows, and the cursor is closed in every case.
     */
    private void executeCreate(ArrayList<String> itemIds) {
        Cursor c = getAllAgendaItemsCursor(itemIds);
        try {
            if (c != null && c.moveToFirst()) {
                do {
                    Item item = new Item(c, false);
                    setAlarmFromBusiness(item);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void executeCreateSingle(Item item) {
        setAlarmFromBusiness(item);
    }

    private void executeCancel(ArrayList<String> itemIds) {

        Cursor c = getAllAgendaItemsCursor(itemIds);
        try {
            if (c != null && c.moveToFirst()) {
                do {
                    Item item = new Item(c, false);
                    cancelAlarmFromBusiness(item);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // This event is posted after every bulk cancel, even when the list was empty or the query
        // failed.
        EventBus.getDefault().post(new AgendaAlarmEvents.AgendaAlarmCanceledEvent());
    }

    private void executeCancelSingle(Item item) {
        cancelAlarmFromBusiness(item);
    }

    private void setAlarmFromBusiness(Item item) {
        // Past items are skipped, but an item starting within the next ten minutes still passes.
        // Its trigger time is then already past, and AlarmManager fires such alarms right away.
        if (StateManager.isAgendaNotificationEnabled(getApplicationContext()) && businessIsValid(item) && !DateUtils.isInPast(item.getStartDate())) {
            long startTime = item.getStartDate().getTime();

            // On API 23+ the alarm is allowed to fire while the device is idle
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // setAndAllowWhileIdle lets the alarm go off during Doze, which plain set does not
                // do on API 23 and above.
                mAlarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime - TIME_BEFORE_NOTIFICATION, this.createPendingIntentFromBusiness(item));
            }else{
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, startTime - TIME_BEFORE_NOTIFICATION, this.createPendingIntentFromBusiness(item));
            }

        }
    }

    /**
     * AlarmManager.cancel matches pending intents by target, action and request code, not extras.
     * A rebuilt intent with the same item id therefore cancels the one scheduled earlier, even if
     * the name or time changed.
     */
    private void cancelAlarmFromBusiness(Item item) {
        if (businessIsValid(item)) {
            mAlarmManager.cancel(createPendingIntentFromBusiness(item));
            removeNotification(item.getId().hashCode());
        }
    }

    private void removeNotification(int id) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }


    @Nullable
    private Cursor getAllAgendaItemsCursor(@NonNull List<String> itemIds) {
        Cursor cursor = null;
        try {
            if (!itemIds.isEmpty()) {
                cursor = getContentResolver().query(ItemTable.buildAgendaItemListUri(itemIds),
                        UtilCursor.IItemsQuery.PROJECTION,
                        null, null, "case when start_date is  null then 1 else 0 end , start_date , items.name COLLATE LOCALIZED ");
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }
        return cursor ;
    }

    /**
     * Setting the action to the item id keeps intents for different items distinct even when two
     * ids share a hash code. The request code alone would not do that.
     */
    private PendingIntent createPendingIntentFromBusiness(Item item) {
        Intent i = new Intent(this, AgendaAlarmReceiver.class);
        long startTime = item.getStartDate().getTime();
        i.setAction(item.getId());
        i.putExtra(AgendaAlarmReceiver.ALARM_KEY_ITEM_NAME, item.getName());
        i.putExtra(AgendaAlarmReceiver.ALARM_KEY_ITEM_ID, item.getId());
        i.putExtra(AgendaAlarmReceiver.ALARM_KEY_TIME, startTime);
        return PendingIntent.getBroadcast(this, item.getId().hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Both the scheduling and cancel paths call getStartDate().getTime(), so this guard must pass
     * before either one runs.
     */
    private boolean businessIsValid(Item item) {
        return item != null
                && item.getStartDate() != null;
    }

}
