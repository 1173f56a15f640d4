/*
 * Defines the SQLite table for chat messages and the URIs used to fetch them by room, index range
 * or item, or as the latest unblocked message. Messages point to room through room_id. Inside a
 * room, message_index orders messages and, together with room_id, identifies each one, which
 * DEFAULT_SORT and the unique key both rely on. The string constants at the top are
 * query-parameter keys and type values shared by buildMessagingUri and getValidTypes.
 */
package me.welretor.db.tables.channnel;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import me.welretor.R;
import me.welretor.db.tables.BaseDatabaseTable;

public class MessageTable extends BaseDatabaseTable {

    public static final int ROOM_TYPE_GROUP = 0;
    public static final int ROOM_TYPE_CHANNEL = 1;
    /**
     * Query-parameter keys written by buildMessagingUri.
     */
    public static final String END_INDEX =  "endIndex";
    public static final String BEGIN_INDEX =  "beginIndex";
    public static final String ROOM_ID =  "roomId";
    public static final String TYPE_INFO =  "INFO";
    public static final String TYPE_TEXT =  "TEXT";

    public interface MessageColumns {
        String ROOM_ID = "room_id";
        String MESSAGE_TYPE = "type";
        String INDEX = "message_index";   //this uniquely identifies a message within a room
        String CREATED = "created";  //time at which it was sent
        String USER_ID = "user_id";
        String STATUS = "status";
        String DATA = "data";
    }

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("message").build();
    public static final Uri CONTENT_URI_CHANNEL = BASE_CONTENT_URI.buildUpon().appendPath("channel").build();

    public static final Uri SEARCH_URI = BASE_CONTENT_URI.buildUpon().appendPath("message").appendPath("search").build();

    public static final String DEFAULT_SORT = MessageColumns.INDEX + " DESC ";

    public static final String CONTENT_TYPE = resources.getString(R.string.provider_chat_message_mimeType_dir);

    /**
     * The int becomes a path segment through string concatenation, so roomId "7" and index 3 give
     * message/room_id/7/message_index/3.
     */
    public static Uri buildMessageForRoomIdAndIndexUri(@NonNull String roomId, int index) {

        return CONTENT_URI.buildUpon().appendPath("room_id").appendPath(roomId).appendPath("message_index")
                .appendPath(index + "").build();
    }

    public static Uri buildMessageForRoomIdUri(@NonNull String roomId) {
        return CONTENT_URI.buildUpon().appendPath("room_id").appendPath(roomId).build();
    }

    /**
     * The block time goes in a block_time query parameter, not the path, giving
     * message/latest/room_id/7?block_time=<value>.
     */
    public static Uri buildLatestUnblockedMessageForRoomIdUri(@NonNull String roomId, @NonNull String blocking_time) {
        Uri.Builder uriBuilder = CONTENT_URI.buildUpon().appendPath("latest").appendPath("room_id").appendPath(roomId);
        uriBuilder.appendQueryParameter("block_time", blocking_time);
        return uriBuilder.build();
    }

    public static Uri buildMessageByItemId(@NonNull String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }

    //endIndex of -1 means to end...
    public static Uri buildMessagingUri(@NonNull String roomId, int startIndex, int endIndex, int roomType){
        // Any roomType other than ROOM_TYPE_GROUP takes the channel path. For example, roomId "7",
        // start 20 and end -1 in a group room give message/search?roomId=7&beginIndex=20, the same
        // path as SEARCH_URI. An end of 40 would add endIndex=40.
        Uri.Builder uriBuilder;

        if(roomType == ROOM_TYPE_GROUP)
            uriBuilder = CONTENT_URI.buildUpon().appendPath("search");
        else
            uriBuilder = CONTENT_URI.buildUpon().appendPath("channel");

        uriBuilder.appendQueryParameter(ROOM_ID, roomId);
        uriBuilder.appendQueryParameter(BEGIN_INDEX, startIndex + "");



        if(endIndex != -1)
            uriBuilder.appendQueryParameter(END_INDEX, endIndex+"");


        return uriBuilder.build();
    }

    public static void createTable(SQLiteDatabase db) {
        // UNIQUE(room_id, message_index) with REPLACE means a message that arrives again with the
        // same index in the same room overwrites the stored row instead of adding a second one.
        db.execSQL("CREATE TABLE message ( "
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MessageColumns.ROOM_ID + " INTEGER NOT NULL REFERENCES room (room_id) ON DELETE CASCADE ON UPDATE CASCADE , "
                + MessageColumns.MESSAGE_TYPE + " TEXT NOT NULL, "
                + MessageColumns.INDEX + " INTEGER NOT NULL, "
                + MessageColumns.CREATED + " INTEGER, "
                + MessageColumns.USER_ID + " TEXT NOT NULL, "
                + MessageColumns.STATUS + " INTEGER DEFAULT 0, "
                + MessageColumns.DATA + " TEXT, "
                + " UNIQUE (" + MessageColumns.ROOM_ID + ", " + MessageColumns.INDEX + ") ON CONFLICT REPLACE)");
        createIndex(db);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS message");
    }

    /**
     * Produces the text ("INFO","TEXT"), a parenthesised list meant to follow IN in a selection on
     * the type column.
     */
    public static String getValidTypes(){
        return "(\"" + TYPE_INFO + "\",\"" + TYPE_TEXT + "\")";
    }

    /**
     * The index leads with user_id, so it serves lookups by user alone or by user and room
     * together.
     */
    private static void createIndex(SQLiteDatabase db) {
        db.execSQL(String.format("CREATE INDEX  message_user_id ON message( %1$s,%2$s )",
                MessageColumns.USER_ID,
                MessageColumns.ROOM_ID
        ));
    }

}
