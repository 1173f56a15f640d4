/*
 * Reads and writes download state for offline files in two provider tables, file links and item
 * files, each with its own id, download-id and is-downloaded columns. fetchFileToDownload turns
 * every not-yet-downloaded row into a FileDownloadDTO for DownloadFileService. That service then
 * stores each DownloadManager id with updateFileDBState and the flag false.
 * checkFileAndUpdateStatus maps a download id back to its row, searching item files before file
 * links, and sets the flag true.
 */
package me.welretor.cache.offlinefile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.FileTable;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.model.File;
import me.welretor.model.ItemFile;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

class FileDownloadDAO {

    private static final String TAG = LogUtils.getTag(FileDownloadDAO.class);
    private final ContentResolver mResolver;

    FileDownloadDAO(Context context) {
        mResolver = context.getContentResolver();
    }

    @WorkerThread
    void updateFileDBState(@NonNull String id, long downloadId, int fileType, boolean isDownloaded) {
        // A type other than the two constants updates nothing.
        if (fileType == FileDownloadDTO.FILE_TYPE_ITEM) {
            updateItemFile(id, downloadId, isDownloaded);
        } else if (fileType == FileDownloadDTO.FILE_TYPE_FILE_LINK) {
            updateFileLink(id, downloadId, isDownloaded);
        }
    }

    @WorkerThread
    void checkFileAndUpdateStatus(long downloadId) {
        Cursor itemFileCursor = null;
        Cursor fileCursor = null;
        String fileId = null;
        int fileDownloadDTOType = FileDownloadDTO.FILE_TYPE_ITEM;
        try {
            // The download id is passed as a string. The file-link table is queried only when no
            // item-file row matches; if neither matches, nothing is updated. Example: id 42 found
            // in item files updates that item file with the flag set to true.
            itemFileCursor = mResolver.query(ItemFileTable.buildByDownloadId(downloadId + ""), new String[]{"item_file_id"}, null, null, null);
            if (itemFileCursor != null && itemFileCursor.moveToFirst()) {
                fileId = itemFileCursor.getString(0);
                fileDownloadDTOType = FileDownloadDTO.FILE_TYPE_ITEM;
            } else {
                fileCursor = mResolver.query(FileTable.buildByDownloadId(downloadId + ""), new String[]{"file_id"}, null, null, null);
                if (fileCursor != null && fileCursor.moveToFirst()) {
                    fileId = fileCursor.getString(0);
                    fileDownloadDTOType = FileDownloadDTO.FILE_TYPE_FILE_LINK;
                }
            }

            // Keeps the same download id and sets the downloaded flag.
            if (fileId != null)
                updateFileDBState(fileId, downloadId, fileDownloadDTOType, true);
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
        } finally {
            if (fileCursor != null) {
                fileCursor.close();
            }
            if (itemFileCursor != null) {
                itemFileCursor.close();
            }
        }
    }

    /**
     * File links come first in the result, then item files; either part is empty if its query
     * fails.
     */
    List<FileDownloadDTO> fetchFileToDownload() {
        List<FileDownloadDTO> filesToDownload = new ArrayList<>();
        filesToDownload.addAll(getFileLinksToDownload());
        filesToDownload.addAll(getItemFilesToDownload());
        return filesToDownload;
    }

    private List<FileDownloadDTO> getItemFilesToDownload() {
        Cursor cursor = null;
        List<FileDownloadDTO> fileDownloadDTOList = new ArrayList<>();
        try {
            cursor = mResolver.query(ItemFileTable.buildGetAllNotDownloaded(), UtilCursor.IItemFileQuery.PROJECTION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ItemFile itemFile = new ItemFile(cursor);
                    fileDownloadDTOList.add(new FileDownloadDTO(itemFile));
                }
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileDownloadDTOList;
    }

    private List<FileDownloadDTO> getFileLinksToDownload() {
        Cursor cursor = null;
        List<FileDownloadDTO> fileDownloadDTOList = new ArrayList<>();
        try {
            cursor = mResolver.query(FileTable.buildGetAllNotDownloaded(), UtilCursor.IFileQuery.PROJECTION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    File file = new File(cursor);
                    fileDownloadDTOList.add(new FileDownloadDTO(file));
                }
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileDownloadDTOList;
    }

    /**
     * Matches the row by file_id through a bound selection argument and stores the flag as 1 or 0.
     */
    private void updateFileLink(String fileId, long downloadId, boolean isDownloaded) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_download_id", downloadId);
        contentValues.put("file_is_downloaded", isDownloaded ? 1 : 0);
        mResolver.update(FileTable.CONTENT_URI, contentValues, "file_id = ?", new String[]{fileId});
    }

    /**
     * Item-file counterpart of updateFileLink, writing the item_file_ columns.
     */
    private void updateItemFile(String itemfileId, long downloadId, boolean isDownloaded) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("item_file_download_id", downloadId);
        contentValues.put("item_file_is_downloaded", isDownloaded ? 1 : 0);
        mResolver.update(ItemFileTable.CONTENT_URI, contentValues, "item_file_id = ?", new String[]{itemfileId});
    }
}
