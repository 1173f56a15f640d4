/*
 * Defines the poll table's schema, its content Uris and raw SQL select strings keyed by poll id or
 * item id. Each poll row is unique by poll_id, and the global query treats a poll with a null
 * item_id as global. The Uri builders and query builders do not call each other: callers pair a
 * Uri with one of the select strings and bind its single "?" themselves.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class PollTable extends BaseDatabaseTable{

    public interface PollColumns{

        String POLL_ID = "poll_id";
        String POLL_NAME = "poll_name";
        String USER_RESPONSE = "poll_user_response";
        String ITEM_ID = "item_id";
        String START_DATE = "poll_start_date";
        String END_DATE = "poll_end_date";
        String POLL_RESPONSE_COUNT = "poll_response_count";
        String POINTS = "poll_points";
        String OPTIONS = "poll_options";
        String RESPONSE_OPTIONS = "poll_response_options";
    }

    /**
     * With no direction keyword SQLite sorts ascending; DEFAULT_SORT_CHRONOLOGICAL is the
     * newest-first counterpart.
     */
    public static final String SORT_CHRONOLOGICAL_ASC_TIME = PollColumns.START_DATE;
    public static final String DEFAULT_SORT_CHRONOLOGICAL = PollColumns.START_DATE+" DESC";

    /**
     * Built on the inherited BASE_CONTENT_URI; the builders below append segments to it, e.g. item
     * "42" gives .../poll/item/42.
     */
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("poll").build();

    /**
     * Resolved once, when the class is first initialised, from the inherited resources.
     */
    public static final String CONTENT_TYPE = resources.getString( R.string.provider_poll_mimeType_dir );
    public static final String CONTENT_ITEM_TYPE = resources.getString( R.string.provider_poll_mimeType_item );

    public static final Uri GLOBAL_POLL_URI =
            CONTENT_URI.buildUpon().appendPath("global").build();

    public static final Uri buildPollForItemIdUri(String item_id) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(item_id).build();
    }

    /**
     * Appends the raw id as a single encoded segment, so an id of "global" yields the same Uri as
     * GLOBAL_POLL_URI.
     */
    public static final Uri buildPollForId(String poll_id){
        Uri.Builder builder = CONTENT_URI.buildUpon();
        builder.appendPath(poll_id);
        return builder.build();
    }



    public static void createTable(SQLiteDatabase db){
        // ON CONFLICT REPLACE deletes any row with the same poll_id before inserting, so
        // re-inserting a poll gives it a new _ID instead of failing.
        db.execSQL("CREATE TABLE "+Tables.POLL+" ("
                        +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                        +PollColumns.POLL_ID+" TEXT NOT NULL,"
                        +PollColumns.POLL_NAME  +"  TEXT, "
                        +PollColumns.USER_RESPONSE  +" TEXT ,"
                        +PollColumns.ITEM_ID  +" TEXT ,"
                        +PollColumns.START_DATE +" INTEGER DEFAULT 0, "
                        +PollColumns.END_DATE+" INTEGER DEFAULT 0, "
                        +PollColumns.POLL_RESPONSE_COUNT+" INTEGER DEFAULT 0, "
                        +PollColumns.POINTS+" INTEGER, "
                        +PollColumns.OPTIONS +" TEXT ,"
                        +PollColumns.RESPONSE_OPTIONS +" TEXT ,"
                        +"UNIQUE ("+PollColumns.POLL_ID+") ON CONFLICT REPLACE)");
    }

    public static void dropTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS " + Tables.POLL);
    }

    /**
     * The projection is spliced into the SQL text, so it must be a valid column list; only the
     * poll id is bound through the "?".
     */
    public static String createPollByIdQuery( String projection){
        return "select distinct "+projection+" from "+Tables.POLL
                +" where "
                + " "+ Tables.POLL+"."+PollColumns.POLL_ID+ " = "
                +" ? "
                +" limit 1";
    }
    public static String createPollByItemIdQuery( String projection){
        return "select distinct "+projection+" from "+Tables.POLL
                +" where "
                + " "+ Tables.POLL+"."+PollColumns.ITEM_ID+ " = "
                +" ?"
                +" order by "+ PollColumns.START_DATE;
    }
    /**
     * Uses "is null" because "= null" never matches in SQL; rows come oldest start date first.
     */
    public static String createGlobalPollQuery( String projection){
        return "select distinct "+projection+" from "+Tables.POLL
                +" where "
                + " "+ Tables.POLL+"."+PollColumns.ITEM_ID+ " is "
                +" null"
                +" order by "+ PollColumns.START_DATE;
    }
}
