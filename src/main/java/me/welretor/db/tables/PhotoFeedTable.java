/*
 * Declares the photo_feed table schema, its column names and the content URIs for feed entries,
 * with the most recently created first by default. buildByActivityId appends an activity id to
 * CONTENT_URI, and activity_id is the column each row is unique on.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class PhotoFeedTable extends BaseDatabaseTable {

    public static final String DEFAULT_SORT_CREATED = PhotoFeedColumns.CREATED+" DESC";


    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("photo_feed").build();
    public static final String CONTENT_TYPE = resources.getString(R.string.provider_photo_feed_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_photo_feed_mimeType_item);

    public static void createTable(SQLiteDatabase db) {

        // activity_id is NOT NULL and unique with ON CONFLICT REPLACE, so inserting an activity
        // that already exists replaces its row instead of failing.
        db.execSQL("CREATE TABLE photo_feed ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PhotoFeedColumns.ACTIVITY_ID +" TEXT NOT NULL, "
                + PhotoFeedColumns.CREATED +" INTEGER DEFAULT 0, "
                + PhotoFeedColumns.NUMBER_COMMENTS + " INTEGER DEFAULT 0, "
                + PhotoFeedColumns.IMAGE + " TEXT, "
                + PhotoFeedColumns.NUMBER_LIKES + " TEXT, "
                + " INTEGER DEFAULT 0, "
        + "UNIQUE (" + PhotoFeedColumns.ACTIVITY_ID + ") ON CONFLICT REPLACE)");
    }


    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS photo_feed");
    }


    /**
     * Column names used by createTable and DEFAULT_SORT_CREATED; Java allows this nested interface
     * to be declared after those uses.
     */
    public interface PhotoFeedColumns {

        String ACTIVITY_ID = "activity_id";
        String CREATED = "created";
        String NUMBER_COMMENTS = "numberOfComments";
        String IMAGE = "image";
        String NUMBER_LIKES = "numberOfLikes";
    }

    public static Uri buildByActivityId(String activityId) {
        return CONTENT_URI.buildUpon().appendPath(activityId).build();

    }
}
