package me.welretor.util.offline;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.LeadsTable;
import me.welretor.events.ApiSyncEvent;
import me.welretor.events.ApiSyncStatus;
import me.welretor.model.Lead;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Sends the leads captured offline to the server, one at a time, oldest first (the queue is the lead table,
 * read through LeadTaskQueueHelper). Started when a lead is added or changed, when the app starts with unsent
 * leads and when the network comes back (NetworkConnectivityManager). A lead that fails goes to the back of the
 * queue and the run stops; the next start tries again. The service stops itself when the queue is empty.
 * The state of the queue goes out as a sticky ApiSyncEvent (the lead list shows it).
 */
public class CacheBoundService extends Service implements TaskCallback {

    private static final String TAG = "CacheBound";

    private LeadTaskQueueHelper mQueue;
    private boolean mRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        mQueue = LeadTaskQueueHelper.create(getApplicationContext(), new Gson());
        // Runs before the first runNext, so a lead left marked as being sent by a killed run is
        // sent again.
        resetInterruptedLeads();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only one LeadTask runs at a time. A start while one is in flight is ignored, and
        // onSuccess moves on to the next lead itself.
        if (!mRunning) {
            runNext();
        }
        // The system does not restart the service after killing it. The next start command, from a
        // new lead or the network coming back, resumes the queue.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSuccess(List<Lead> result, Lead lead) {
        // Read before the server id is copied onto the lead; afterwards the lead no longer looks
        // new.
        boolean isNew = StringUtils.isBlank(lead.getId());
        Lead saved = (result != null && !result.isEmpty()) ? result.get(0) : null;
        if (saved != null) {
            if (StringUtils.isNotBlank(saved.getId())) {
                lead.setId(saved.getId());
            }
            if (saved.getLeadUser() != null) {
                lead.setLeadUser(saved.getLeadUser());
            }
            if (saved.getUpdated() != null) {
                lead.setUpdated(saved.getUpdated());
            }
        }
        lead.setSynced(true);
        lead.setSyncing(false);
        if (isNew) {
            // the row has no server id yet: it is found by its temporary id
            mQueue.remove(lead);
        } else {
            mQueue.update(lead, false);
        }
        runNext();
    }

    @Override
    public void onTaskFailed(ResponseException e, Lead lead) {
        DDLog.w(TAG, "Lead " + lead.getTempId() + " not sent: " + (e != null ? e.getMessage() : null));
        lead.setSyncing(false);
        // The retry count and time are saved, and the run stops instead of going straight on. A
        // failing lead is therefore not retried in a tight loop.
        lead.setNumberOFRetries(lead.getNumberOFRetries() + 1);
        lead.setTryNextStamp(System.currentTimeMillis());
        mQueue.update(lead, false);
        // code 1000: NetworkRequestCallBack's "no connection"
        postStatus(e != null && e.getErrorCode() == 1000 ? ApiSyncStatus.NO_NETWORK : ApiSyncStatus.ERROR);
        stop();
    }

    private void runNext() {
        // An empty queue is never peeked.
        Lead lead = mQueue.size() > 0 ? mQueue.peek() : null;
        if (lead == null) {
            postStatus(ApiSyncStatus.NOTHING_TO_SYNC);
            stop();
            return;
        }
        postStatus(ApiSyncStatus.SYNCING);
        mRunning = true;
        // Marked as being sent, and written, before the task starts. A send cut off here is found
        // by resetInterruptedLeads.
        lead.setSyncing(true);
        mQueue.update(lead, false);
        new LeadTask(lead).execute(this);
    }

    private void stop() {
        mRunning = false;
        stopSelf();
    }

    private static void postStatus(ApiSyncStatus status) {
        // Sticky, so a screen that registers later still gets the latest queue state.
        EventBus.getDefault().postSticky(new ApiSyncEvent(status));
    }

    /**
     * A lead still marked as being sent when the service starts was cut off (the app was stopped): queue it again.
     */
    private void resetInterruptedLeads() {
        ContentValues values = new ContentValues();
        values.put(LeadsTable.LeadColumns.IS_SYNCING, 0);
        getContentResolver().update(LeadsTable.CONTENT_URI, values,
                LeadsTable.LeadColumns.IS_SYNCED + " = 0 and " + LeadsTable.LeadColumns.IS_SYNCING + " = 1", null);
    }
}
