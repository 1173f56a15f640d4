/*
 * Starts a data dump download only when ApiTimer reports DATA_DUMP is due. A new
 * SyncStatusUpdaterFragment receives the result and forwards it to the optional callback. When no
 * update is due, the callback is told success with null, so callers go on either way.
 */
package me.welretor.api.model.v2.services;

import android.support.annotation.Nullable;

import me.welretor.api.ServerApi;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * This class is responsible for fetching data from our dataDump API
 */

public class DataDumpFetcher {

    public static void fetchDump(@Nullable SyncStatusUpdaterFragment.OnFinishedCallback callback) {

        if (ApiTimer.shouldUpdate(ApiTimer.TimedApi.DATA_DUMP)) {
            SyncStatusUpdaterFragment syncStatusUpdaterFragment = new SyncStatusUpdaterFragment();

            if (callback != null) {
                syncStatusUpdaterFragment.setCallback(callback);
            }

            ServerApi.getDataDump(syncStatusUpdaterFragment.getReceiver());
        } else {

            // Reports success right away so callers waiting on the sync are not left hanging when
            // the timer skips the fetch.
            if (callback != null) {
                callback.onSuccess(null);
            }
            DDLog.d(LogUtils.getTag(DataDumpFetcher.class), "Not updating now");
        }
    }



}
