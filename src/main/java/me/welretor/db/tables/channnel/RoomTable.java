/*
 * Defines the SQLite table for chat rooms and the URIs that select rooms by id or by type, read
 * unread message counts, and update a room's stored count. Each room is keyed by room_id, which
 * the message and room_user tables reference. TYPE_TOPIC, TYPE_GROUP and TYPE_SESSION are values
 * for the type column, and buildRoomForTypeUri puts one of them in the path.
 */
package me.welretor.db.tables.channnel;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;
import me.welretor.db.tables.BaseDatabaseTable;

public class RoomTable extends BaseDatabaseTable {

    public interface RoomColumns {
        String ROOM_ID = "room_id";
        String ROOM_TYPE = "type";
        String TITLE = "title";
        String IMAGE = "image";
        String DESCRIPTION = "description";
        String MEMBER_COUNT = "member_count";
        String IS_MEMBER = "is_member";
        String SORT_ORDER = "sort_order";
        String SAMPLE_MEMBERS = "sample_members";
        String CREATED = "created";
        String COUNT = "count";
        String LAST_MESSAGE = "last_message";
    }

    public static final String TYPE_TOPIC = "TOPIC";
    public static final String TYPE_GROUP = "GROUP";
    public static final String TYPE_SESSION = "SESSION";

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("room").build();

    public static final String CONTENT_TYPE = resources.getString(R.string.provider_room_mimeType_dir);

    public static Uri buildRoomForIdUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath(itemId).build();
    }

    /**
     * Room id "7" gives room/topic_channel_unread_message/room_id/7. buildUnreadMessageCountUri is
     * the same path without the room part.
     */
    public static Uri buildUnreadMessageCountIdUri(String roomId){
        return CONTENT_URI.buildUpon().appendPath("topic_channel_unread_message").appendPath("room_id").appendPath(roomId).build();
    }

    public static Uri buildUnreadMessageCountUri(){
        return CONTENT_URI.buildUpon().appendPath("topic_channel_unread_message").build();
    }

    /**
     * The new count is carried in the path itself, so roomId "7" and count 12 give
     * room/update_count/room_id/7/count/12.
     */
    public static Uri buildUpdateRoomCountUri(String roomId, int messageCount) {
        return CONTENT_URI.buildUpon().appendPath("update_count").appendPath("room_id").appendPath(roomId).appendPath("count").appendPath(messageCount+"").build();
    }

    public static Uri buildRoomForTypeUri(String roomType) {
        return CONTENT_URI.buildUpon().appendPath("type").appendPath(roomType).build();
    }

    public static void createTable(SQLiteDatabase db) {
        // UNIQUE(room_id) with REPLACE means inserting a room whose room_id already exists deletes
        // the old row and stores the new one. The new row gets a fresh _id, while message and
        // room_user refer to room_id.
        db.execSQL("CREATE TABLE room ( "
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + RoomColumns.ROOM_ID + " INTEGER NOT NULL, "
                + RoomColumns.ROOM_TYPE + " TEXT NOT NULL, "
                + RoomColumns.TITLE + " TEXT, "
                + RoomColumns.IMAGE + " TEXT, "
                + RoomColumns.DESCRIPTION + " TEXT, "
                + RoomColumns.MEMBER_COUNT + " INTEGER, "
                + RoomColumns.IS_MEMBER + " INTEGER DEFAULT 0, "
                + RoomColumns.SORT_ORDER + " INTEGER, "
                + RoomColumns.SAMPLE_MEMBERS + " TEXT, "
                + RoomColumns.CREATED + " INTEGER, "
                + RoomColumns.COUNT + " INTEGER, "
                + RoomColumns.LAST_MESSAGE + " TEXT, "

                + "UNIQUE (" + RoomColumns.ROOM_ID + ") ON CONFLICT REPLACE)");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS room");
    }

}
