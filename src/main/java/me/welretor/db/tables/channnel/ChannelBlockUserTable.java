/*
 * Stores when each user was blocked, one row per user, and builds the URI that selects a row by
 * user id. createTable creates the table first and the user_id index second, since the index needs
 * the table to exist.
 */
package me.welretor.db.tables.channnel;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import me.welretor.R;
import me.welretor.db.tables.BaseDatabaseTable;

public class ChannelBlockUserTable extends BaseDatabaseTable {

    public interface ChannelBlockUserColumns {
        String USER_ID = "user_id";
        String BLOCK_TIME = "block_time";
    }

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("channel_blocked_user").build();
    public static final String CONTENT_TYPE = resources.getString(R.string.provider_channel_block_user_mimeType_dir);

    public static Uri buildChannelUserForUserId(@NonNull String userId) {
        return CONTENT_URI.buildUpon().appendPath("user_id").appendPath(userId).build();
    }

    public static void createTable(SQLiteDatabase db) {
        // UNIQUE(user_id) ON CONFLICT REPLACE makes blocking an already blocked user overwrite the
        // row, so block_time holds the latest block. The cascade to message(user_id) acts only
        // when SQLite foreign keys are enabled on the connection.
        db.execSQL("CREATE TABLE channel_blocked_user ( "
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ChannelBlockUserColumns.USER_ID + " REFERENCES message (user_id) ON DELETE CASCADE ON UPDATE CASCADE , "
                + ChannelBlockUserColumns.BLOCK_TIME + " INTEGER NOT NULL, "
                + " UNIQUE (" + ChannelBlockUserColumns.USER_ID + ") ON CONFLICT REPLACE)");
        createIndex(db);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS channel_blocked_user");
    }


    private static void createIndex(SQLiteDatabase db) {
        db.execSQL(String.format("CREATE INDEX  channel_blocked_user_user_id ON channel_blocked_user( %1$s )",
                ChannelBlockUserColumns.USER_ID
        ));
    }
}
