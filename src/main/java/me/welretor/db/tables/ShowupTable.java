/*
 * Creates and drops the SQLite table of showups and builds the content URIs under which the rows
 * are read, including the URI of the showups for one item. Each row pairs a session with a user
 * and holds copies of that user's name and image URL.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class ShowupTable extends BaseDatabaseTable {

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SHOWUP).build();
    // no showup mime-type string resource exists; same form as the provider_*_mimeType_dir strings
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.showup";

    public interface ShowupColumns {
        String SESSION_ID = "session_id";
        String USER_ID = "user_id";
        String USER_FIRST_NAME = "user_first_name";
        String USER_LAST_NAME = "user_last_name";
        String USER_IMAGE_URL = "user_image_url";
    }

    /**
     * The item id becomes the last path segment, after PATH_ITEM. Uri.Builder encodes it, so an id
     * containing a slash still stays a single segment.
     */
    public static Uri buildShowupsForItemUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath(PATH_ITEM).appendPath(itemId).build();
    }

    public static void createTable(SQLiteDatabase db) {
        // A second showup of the same user for the same session replaces the first row through ON
        // CONFLICT REPLACE. The copied name and image fields therefore hold the values from the
        // latest insert.
        db.execSQL("CREATE TABLE " + Tables.SHOWUPS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ShowupColumns.SESSION_ID + " TEXT " + References.ITEM_ID + ", "
                + ShowupColumns.USER_ID + " TEXT " + References.USER_ID_SOFT_REFERENCE + ", "
                + ShowupColumns.USER_FIRST_NAME + " TEXT, "
                + ShowupColumns.USER_LAST_NAME + " TEXT, "
                + ShowupColumns.USER_IMAGE_URL + " TEXT, "
                + "UNIQUE (" + ShowupColumns.SESSION_ID + ", " + ShowupColumns.USER_ID + ") ON CONFLICT REPLACE)");
        createIndex(db);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SHOWUPS);
    }

    private static void createIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX  showups_session_id ON " + Tables.SHOWUPS + "( " + ShowupColumns.SESSION_ID + " )");
    }
}
