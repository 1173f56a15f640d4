/*
 * Receives broadcasts carrying a DownloadManager download id and marks the matching file row as
 * downloaded, doing the provider work off the main thread.
 */
package me.welretor.cache.offlinefile;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class DownloadManagerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // goAsync keeps the broadcast alive after onReceive returns, until finish is called from
        // the background task.
        final PendingResult pendingResult = goAsync();
        final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // -1 is the default when the intent has no download id; such broadcasts update
                // nothing.
                final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId != -1) {
                    FileDownloadDAO fileDownloadDAO = new FileDownloadDAO(context);
                    fileDownloadDAO.checkFileAndUpdateStatus(downloadId);
                }
                pendingResult.finish();
                return null;
            }
        };
        asyncTask.execute();
    }

}
