package me.welretor.cache.offlinefile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class DownloadFileUtils {

    private static final String TAG = LogUtils.getTag(DownloadFileUtils.class);

    private static final String DOWNLOAD_FOLDER_NAME = "offline_files";

    private DownloadFileUtils() {
    }

    /**
     * The folder, under the app's external files directory, that holds the offline files
     * (the whole folder is deleted when the event changes).
     */
    public static String getDownloadFolderName(Context context) {
        // Returns the folder's name only, not a full path.
        return DOWNLOAD_FOLDER_NAME;
    }

    /**
     * The path on disk of a downloaded file, from the file: or content: uri the DownloadManager gives for it;
     * null if it has none.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: uri already holds the path, so no query is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for, so it is column 0 below.
            cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
            // A null cursor or an empty result falls through to return null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // Any failure of the query is logged and gives null.
            DDLog.e(TAG, e.getMessage(), e);
        } finally {
            // The finally block runs before the return inside the try takes effect, so the cursor
            // is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
