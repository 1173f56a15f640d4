/*
 * Declares the notifications table schema and the content URIs for notifications. CONTENT_URI
 * covers the collection, COUNT_CONTENT_URI adds a count segment, and buidNotificationByIdUri adds
 * the notification id as a single segment. NOTIFICATION_SORT puts the highest notification_updated
 * first.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class NotificationsTable extends BaseDatabaseTable {

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("notification").build();
    public static final Uri COUNT_CONTENT_URI = CONTENT_URI.buildUpon().appendPath("count").build();
    public static final String CONTENT_TYPE = resources.getString(R.string.provider_notification_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_notification_mimeType_item);

    public static final String NOTIFICATION_SORT = NotificationColumns.UPDATED+" DESC";

    /**
     * Shape notification/{id}; an id of count yields the same URI as COUNT_CONTENT_URI.
     */
    public static Uri buidNotificationByIdUri(String id) {
        return CONTENT_URI.buildUpon().appendPath(id).build();
    }

    public interface NotificationColumns {
        String NOTIFICATION_ID = "notification_id";
        String TITLE = "notification_title";
        String DESCRIPTION = "notification_description";
        String TYPE = "notification_type";
        String SOURCE_ID = "notification_source_id";
        String TARGET_ID = "notification_target_id";
        String UPDATED = "notification_updated";
        String IS_HIDDEN = "notification_is_hidden";
        String ROUTE = "notification_route";
        String POST_IMAGE_URL = "notification_post_image_url";
        String DESCRIPTION_METADATA_TAGS = "notification_description_metadata_tags";
    }

    public static void createTable(SQLiteDatabase db) {

        // notification_id is unique with ON CONFLICT REPLACE, so inserting an id again overwrites
        // that row. Since the column is nullable, rows without an id never conflict with each
        // other. notification_updated defaults to 0, which sorts below any positive value under
        // NOTIFICATION_SORT.
        db.execSQL("CREATE TABLE notifications ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NotificationColumns.NOTIFICATION_ID + " TEXT, "
                + NotificationColumns.TITLE + " TEXT, "
                + NotificationColumns.DESCRIPTION + " TEXT, "
                + NotificationColumns.TYPE + " INTEGER, "
                + NotificationColumns.SOURCE_ID + " TEXT, "
                + NotificationColumns.TARGET_ID + " TEXT, "
                + NotificationColumns.UPDATED + " INTEGER DEFAULT 0 , "
                + NotificationColumns.IS_HIDDEN + " INTEGER, "
                + NotificationColumns.ROUTE + " TEXT, "
                + NotificationColumns.POST_IMAGE_URL + " TEXT, "
                + NotificationColumns.DESCRIPTION_METADATA_TAGS + " TEXT, "
                + "UNIQUE (" + NotificationColumns.NOTIFICATION_ID + ") ON CONFLICT REPLACE)");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS notifications");
    }

}
