/*
 * Maps item ids to chat room ids in the session_channel table and builds the URI that looks up
 * rooms by item id. The table name differs from the session_channel_room path in CONTENT_URI.
 */
package me.welretor.db.tables.channnel;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;
import me.welretor.db.tables.BaseDatabaseTable;

public class SessionRoomMappingTable extends BaseDatabaseTable {

    public interface SessionRoomColumns {

        String ROOM_ID = "room_id";
        String ITEM_ID = "item_id";
    }

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("session_channel_room").build();

    public static final String CONTENT_TYPE = resources.getString(R.string.provider_session_channel_mimeType_dir);

    public static Uri buildRoomForItemIdUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }

    public static void createTable(SQLiteDatabase db) {
        // REPLACE on (room_id, item_id) lets the same pair be stored again without a duplicate
        // row, while one item can still map to several rooms.
        db.execSQL("CREATE TABLE session_channel ( "
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SessionRoomColumns.ITEM_ID + " TEXT NOT NULL, "
                + SessionRoomColumns.ROOM_ID + " TEXT NOT NULL, "
                + " UNIQUE (" + SessionRoomColumns.ROOM_ID + ", " + SessionRoomColumns.ITEM_ID + ") ON CONFLICT REPLACE)");
        createIndex(db);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS session_channel");
    }

    private static void createIndex(SQLiteDatabase db) {
        // The index leads with item_id, so lookups by item_id can use it, which the unique key led
        // by room_id cannot serve.
        db.execSQL(String.format("CREATE INDEX  session_channel_item_id ON session_channel( %1$s,%2$s )",
                SessionRoomColumns.ITEM_ID,
                SessionRoomColumns.ROOM_ID
        ));
    }

}
