/*
 * Removes offline downloads from the system DownloadManager and deletes their files from the
 * download folder. It can cancel every unfinished download, wipe all completed ones, or delete one
 * file found through its File or ItemFile row. The public methods are marked WorkerThread because
 * they query DownloadManager or the content provider.
 */
package me.welretor.cache.offlinefile;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.IntDef;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.FileTable;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

public class DownloadedFileCleaner {

    /**
     * Query modes passed to getIdsFromDownloadManager; QueryMode limits callers to these two
     * values at compile time.
     */
    private static final int PENDING_DOWNLOADS = 1;
    private static final int DOWNLOADED_FILES = 2;

    private Context mContext;
    private DownloadManager mDownloadManager;

    public DownloadedFileCleaner(Context context) {
        // Stores the application context rather than the one passed in.
        mContext = context.getApplicationContext();
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @WorkerThread
    public void cancelAllPendingDownloads() {
        // Failed, paused, pending and running downloads all count as pending here; remove cancels
        // them and drops their entries.
        final List<Long> idsToCancel = getIdsFromDownloadManager(PENDING_DOWNLOADS);
        if (idsToCancel.size() > 0) {
            // Converts the Long list to the primitive long array that remove takes as varargs.
            mDownloadManager.remove(ArrayUtils.toPrimitive(idsToCancel.toArray(new Long[idsToCancel.size()])));
        }
    }

    @WorkerThread
    public void deleteAllDownloadedFiles() {
        final List<Long> downloadedFilesId = getIdsFromDownloadManager(DOWNLOADED_FILES);
        // Same directory DownloadFileService uses as the download destination.
        File dir = new File(mContext.getExternalFilesDir(null) + File.separator + DownloadFileUtils.getDownloadFolderName(mContext));
        // With no successful downloads recorded, the folder is left in place. If deleting the
        // folder throws, the DownloadManager entries are not removed.
        if (downloadedFilesId.size() > 0) {
            try {
                FileUtils.deleteDirectory(dir);
                mDownloadManager.remove(ArrayUtils.toPrimitive(downloadedFilesId.toArray(new Long[downloadedFilesId.size()])));
            } catch (IOException e) {
                DDLog.e(e.getMessage(), e);
            }
        }
    }

    @WorkerThread
    public void deleteFileByFileId(final String fileId) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(FileTable.buildByFileId(fileId), UtilCursor.IFileQuery.PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                // Column 6 holds the download id
                final long fileDownloadId = cursor.getLong(6);
                deleteFileByDownloadId(fileDownloadId);
            }
        } catch (Exception e) {
            DDLog.e(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @WorkerThread
    public void deleteFileByItemFileId(final String itemFileId) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(ItemFileTable.buildByItemFileId(itemFileId), UtilCursor.IItemFileQuery.PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                // Column 6 holds the download id
                final long fileDownloadId = cursor.getLong(6);
                deleteFileByDownloadId(fileDownloadId);
            }
        } catch (Exception e) {
            DDLog.e(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * A download id of 0 is taken as "never enqueued" and skipped. The DownloadManager entry is
     * removed only when the file delete succeeds, so an undeleted file keeps its entry.
     */
    private void deleteFileByDownloadId(long downloadId) {
        final DownloadManager downloadManager = mDownloadManager;
        if (downloadId != 0) {
            final Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
            final String filePath = DownloadFileUtils.getFilePathFromUri(mContext, uri);
            final File file = new File(filePath);
            if (file.delete()) {
                downloadManager.remove(downloadId);
            }
        }
    }

    /**
     * Returns the ids of downloads whose status matches the mode. On a query error it logs and
     * returns the ids read so far, possibly none.
     */
    private List<Long> getIdsFromDownloadManager(final @QueryMode int queryMode) {
        Cursor cursor = null;
        final List<Long> downloadManagerIds = new ArrayList<>();
        final DownloadManager.Query query = new DownloadManager.Query();

        // DownloadManager status constants are bit flags, so OR-ing them makes the query match a
        // download in any of the four states.
        if (queryMode == PENDING_DOWNLOADS)
            query.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
        else
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);

        try {
            cursor = mDownloadManager.query(query);
            while (cursor.moveToNext()) {
                downloadManagerIds.add(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        } catch (Exception e) {
            DDLog.e(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadManagerIds;
    }

    @IntDef({PENDING_DOWNLOADS, DOWNLOADED_FILES})
    @Retention(RetentionPolicy.SOURCE)
    private @interface QueryMode {
    }
}
