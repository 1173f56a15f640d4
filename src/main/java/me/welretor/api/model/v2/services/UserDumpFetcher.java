/*
 * Starts a user-dump sync for the logged-in user, unless ApiTimer says it is not yet due and no
 * forced sync was asked for. The timer check runs first, so a skipped run still calls
 * onSuccess(null), even when no user is logged in. When the sync runs, a new
 * SyncStatusUpdaterFragment carries the callback, and its receiver is passed to
 * ServerApi.getUserDump. If the user is not logged in, the callback is never called.
 */
package me.welretor.api.model.v2.services;

import android.content.Context;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class UserDumpFetcher {
    public static final String TAG = LogUtils.getTag(UserDumpFetcher.class);

    public static void fetchDump(SyncStatusUpdaterFragment.OnFinishedCallback callback) {
        // Same as calling the two-argument version with forceSync false, so the timer decides.
        fetchDump(callback, false);
    }

    public static void fetchDump(SyncStatusUpdaterFragment.OnFinishedCallback callback, boolean forceSync) {
        Context context = WelreTorApplication.getInstance();
        if (!ApiTimer.shouldUpdate(ApiTimer.TimedApi.USER_DUMP) && !forceSync) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            DDLog.d(TAG, "Skipping syncing now");
        } else if (StateManager.isLoggedIn(context)) {
            String userID = StateManager.getUserId(context);
            SyncStatusUpdaterFragment syncReceiver = new SyncStatusUpdaterFragment();

            if (callback != null) {
                syncReceiver.setCallback(callback);
            }

            ServerApi.getUserDump(userID,
                    syncReceiver.getReceiver());
        } else {
            DDLog.d(TAG, "user is not logged in. Invalid operation");
        }
    }
}
