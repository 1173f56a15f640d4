package me.welretor.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.network.EventQueueManager;
import me.welretor.cache.offlinefile.DownloadedFileCleaner;
import me.welretor.cache.service.CacheManager;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.dao.DDProvider;
import me.welretor.events.AgendaAlarmEvents;

/**
 * Recycles all the leftover event related resource
 *  Cleans up all the BACKGROUND tasks left over from the previous event and clears its DB
 */
public class OldEventPlumber {

    private final static String TAG = LogUtils.getTag(OldEventPlumber.class);
    @Inject
    CacheManager mCacheManager;
    @Inject
    EventQueueManager mEventQueueManager;
    @Inject
    DDSquidDatabase mDDSquidDatabase;

    private Context mContext;

    private boolean isCleaningDb;

    private EventCleanerListener mEventCleanerListener;

    public OldEventPlumber(@NonNull Context context, EventCleanerListener eventCleanerListener) {
        mEventCleanerListener = eventCleanerListener;
        mContext = context.getApplicationContext();
        ((WelreTorApplication) mContext).inject(this);
        EventBus.getDefault().register(this);
    }


    public void clean() {
        cancelPendingNetworkRequests();
        cancelNotificationFromOldEvent();
        cancelPendingAgendaNotifications();
        cancelPendingCacheTask();
        removeChannelStates();
    }

    public void removeListener(){
        mEventCleanerListener = null;
    }

    public void onEvent(AgendaAlarmEvents.AgendaAlarmCanceledEvent agendaAlarmCanceledEvent) {
        if (!isCleaningDb) {
            isCleaningDb = true;
            cleanOldDB();
        }
    }

    /**
     * clear all the channel presence states left over from the last event
     */
    private void removeChannelStates() {
        ChannelStateManager.clearChannelState(mContext);
    }

    /**
     * Cancel all the pending notification from the previous event
     */
    private void cancelNotificationFromOldEvent() {
        NotificationManager nMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    /**
     * Cancel all the agenda alarms from the previous event
     */
    private void cancelPendingAgendaNotifications() {
        Intent intent = AgendaAlarmService.createIntent(mContext, "CANCEL");
        mContext.startService(intent);
    }

    /**
     * Cancel any pending network request from the previous event
     */
    private void cancelPendingNetworkRequests() {
        mEventQueueManager.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true; //returning true reflects the request will be canceled
            }
        });
    }

    /**
     * Cancel any pending cache task/jobs/thread from the previous event
     */
    private void cancelPendingCacheTask() {
        mCacheManager.cancelAllTask();
    }

    /**
     * Clears the previous event DB and downloaded files on a background thread
     */
    private void cleanOldDB() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (isCleaningDb) {

                        // Deleting downloaded files for previous event.
                        DownloadedFileCleaner downloadedFileCleaner = new DownloadedFileCleaner(mContext);
                        downloadedFileCleaner.cancelAllPendingDownloads();
                        downloadedFileCleaner.deleteAllDownloadedFiles();

                        // Deleting all the local entries of the Event Update table.
                        mContext.getContentResolver().delete(DDProvider.EventUpdater.CONTENT_URI, null, null);

                        // Clearing database.
                        mDDSquidDatabase.clearDatabase();

                        if (mEventCleanerListener != null) {
                            mEventCleanerListener.onCleaningComplete();
                        }

                    }
                } catch (Exception e) {
                    DDLog.e(TAG, e.getMessage(), e);
                } finally {
                    stop();
                }
            }
        }).start();
    }

    private void stop(){
        EventBus.getDefault().unregister(OldEventPlumber.this);
        removeListener();
    }

    public interface EventCleanerListener {
        void onCleaningComplete();
    }
}
