/*
 * Records which users belong to which room, one row per room and user pair, and builds URIs that
 * select those rows by room or by user. Rows reference room(room_id) with cascades, and
 * createTable adds a user_id index straight after the table.
 */
package me.welretor.db.tables.channnel;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import me.welretor.R;
import me.welretor.db.tables.BaseDatabaseTable;

public class RoomUserTable extends BaseDatabaseTable {

    public interface RoomUserColumns {
        String ROOM_ID = "room_id";
        String USER_ID = "user_id";
        String IS_DELETED = "is_deleted";
    }
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("room_user").build();

    public static final String CONTENT_TYPE = resources.getString(R.string.provider_room_user_mimeType_dir);

    public static Uri buildRoomUserForRoomIdUri(@NonNull String roomId) {

        return CONTENT_URI.buildUpon().appendPath("room_id").appendPath(roomId).build();
    }

    public static Uri buildRoomUserForUserIdUri(@NonNull String userId) {

        return CONTENT_URI.buildUpon().appendPath("user_id").appendPath(userId).build();
    }

    public static void createTable(SQLiteDatabase db) {
        // REPLACE on (room_id, user_id) means adding a member again overwrites that pair's row,
        // and is_deleted goes back to 0 unless the insert sets it.
        db.execSQL("CREATE TABLE room_user ( "
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + RoomUserColumns.ROOM_ID + " INTEGER NOT NULL REFERENCES room (room_id) ON DELETE CASCADE ON UPDATE CASCADE , "
                + RoomUserColumns.USER_ID + " TEXT NOT NULL, "
                + RoomUserColumns.IS_DELETED + " INTEGER DEFAULT 0, "
                + " UNIQUE (" + RoomUserColumns.ROOM_ID + ", " + RoomUserColumns.USER_ID + ") ON CONFLICT REPLACE)");
        createIndex(db);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS room_user");
    }


    /**
     * The unique key leads with room_id, so lookups by user_id alone rely on this separate index.
     */
    private static void createIndex(SQLiteDatabase db) {
        db.execSQL(String.format("CREATE INDEX  room_user_user_id ON room_user( %1$s )",
                RoomUserColumns.USER_ID
        ));
    }
}
