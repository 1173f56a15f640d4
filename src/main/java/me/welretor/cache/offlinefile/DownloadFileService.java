/*
 * Background service that, on each start, asks FileDownloadDAO for every file link and item file
 * not yet downloaded and hands each one with an http(s) URL to the system DownloadManager.
 * Downloads are limited to Wi-Fi and hidden from the downloads UI. Each file is written under the
 * app's external files directory, in the download folder, named by the file's id. The returned
 * download id is stored on the row with its downloaded flag still false;
 * DownloadManagerBroadcastReceiver later flips that flag through checkFileAndUpdateStatus.
 */
package me.welretor.cache.offlinefile;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.List;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class DownloadFileService extends IntentService {

    private static final String LOG_TAG = LogUtils.getTag(DownloadFileService.class);

    private DownloadManager mDownloadManager;

    private FileDownloadDAO mFileDownloadDAO;

    public DownloadFileService() {
        super("DownloadFileService");
    }

    /**
     * Starts the service that enqueues all Files and ItemFiles not yet downloaded.
     */
    public static void startFileDownloadService(Context context) {
        // Builds the intent on the application context so it does not refer to the caller's
        // context.
        Intent downloadFileServiceIntent = new Intent(context.getApplicationContext(), DownloadFileService.class);
        context.startService(downloadFileServiceIntent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Stops only when both the intent and the event config are null; if either is present the
        // fetch below runs.
        if (intent == null && EventConfigManager.getInstance(this).getEventConfig() == null) {
            DDLog.e("Intent is null inside DownloadFileService. Returning... ");
            return;
        }

        // onHandleIntent runs on the IntentService worker thread, so the DAO's provider queries
        // stay off the main thread.
        mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        mFileDownloadDAO = new FileDownloadDAO(this);
        final List<FileDownloadDTO> filesToDownload = mFileDownloadDAO.fetchFileToDownload();
        startFileDownloadManager(filesToDownload);
    }

    private void startFileDownloadManager(List<FileDownloadDTO> fileDownloadDTOList) {
        for (FileDownloadDTO fileDownloadDTO : fileDownloadDTOList) {
            if (fileDownloadDTO.url == null || !StringUtils.startsWithAny(fileDownloadDTO.url, "https", "http"))
                continue;

            // Trimming happens after the prefix test, so a URL with leading spaces never reaches
            // this point.
            Uri uri = Uri.parse(fileDownloadDTO.url.trim());
            final DownloadManager.Request fileDownloadRequest = new DownloadManager.Request(uri);
            fileDownloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            fileDownloadRequest.setTitle(fileDownloadDTO.name);
            fileDownloadRequest.setDescription(getString(R.string.offline_files_notification_header));
            fileDownloadRequest.setVisibleInDownloadsUi(false);
            // The destination resolves to <external files dir>/<download folder>/<id>, the same
            // folder DownloadedFileCleaner deletes as a whole.
            fileDownloadRequest.setDestinationInExternalFilesDir(this, null, File.separator + DownloadFileUtils.getDownloadFolderName(this) + File.separator + fileDownloadDTO.id);
            final long downloadRefId = mDownloadManager.enqueue(fileDownloadRequest);
            // Stores the DownloadManager id so a later completion broadcast can find this row; the
            // flag stays false until then.
            mFileDownloadDAO.updateFileDBState(fileDownloadDTO.id, downloadRefId, fileDownloadDTO.type, false);
        }
    }
}
