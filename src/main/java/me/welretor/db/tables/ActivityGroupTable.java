/*
 * Defines the activity_group SQLite table and the content URIs and MIME types that address it. The
 * URI builders extend CONTENT_URI with path segments. createTable stitches the
 * ActivityGroupColumns names into its CREATE statement and then adds a composite index. The URI
 * and MIME constants read string resources through the inherited resources field while the class
 * initializes.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.R;

public class ActivityGroupTable extends BaseDatabaseTable {
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ACTIVITY_GROUP).build();
    public static final String CONTENT_TYPE =  resources.getString(R.string.provider_activitygroup_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE =  resources.getString(R.string.provider_activitygroup_mimeType_item);
    public static final Uri buildActivitiesByActivityGroupingIdUri(String groupingId) { return CONTENT_URI.buildUpon().appendPath(PATH_USER).appendPath(groupingId).build(); }
    /**
     * Sorts by the updated column, newest first, although the name says created.
     */
    public static final String DEFAULT_SORT_CREATED    = ActivityGroupColumns.UPDATED + " DESC";
    public static Uri buildbyActivityGroupId(String groupId) {
        return CONTENT_URI.buildUpon().appendPath(groupId).build();
    }

    public interface ActivityGroupColumns {
        String ACTIVITY_GROUP_ID = "activity_group_id";
        String TYPE = "type";
        String VERB = "verb";
        String ACTIVITY_TYPE = "activity_type";
        String UPDATED = "updated";
        String NUMBER_ACTIVITY_GROUPED = "number_activity_grouped";
        String ACTIVITIES = "activities";
        String GROUPING_ID = "grouping_id";
        String POSITION_ITEM_FEED = "position_activity_feed";
    }

    public static void createTable(SQLiteDatabase db) {
        // Uniqueness is on the (activity_group_id, grouping_id) pair with ON CONFLICT REPLACE.
        // Inserting an existing activity_group_id under the same grouping_id deletes the old row
        // and inserts the new one. The same id under another grouping_id becomes a separate row.
        // grouping_id falls back to '0' when the insert omits it.
        db.execSQL("CREATE TABLE " + PATH_ACTIVITY_GROUP + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + ActivityGroupColumns.ACTIVITY_GROUP_ID + " TEXT NOT NULL, "

                //Group type
                + ActivityGroupColumns.TYPE + " TEXT, "

                //Group verb
                + ActivityGroupColumns.VERB + " TEXT, "

                //Activity type
                + ActivityGroupColumns.ACTIVITY_TYPE + " TEXT, "

                + ActivityGroupColumns.UPDATED + " INTEGER DEFAULT 0, "
                + ActivityGroupColumns.NUMBER_ACTIVITY_GROUPED + " INTEGER DEFAULT 1, "
                + ActivityGroupColumns.ACTIVITIES + " TEXT, "

                //Grouping ID
                + ActivityGroupColumns.GROUPING_ID + " TEXT DEFAULT '0', "

                + "UNIQUE (" + ActivityGroupColumns.ACTIVITY_GROUP_ID + "," + ActivityGroupTable.ActivityGroupColumns.GROUPING_ID + ") ON CONFLICT REPLACE)");

        // Must run after CREATE TABLE because the index names this table; the index is
        // activity_group_grouping_id and leads with grouping_id.
        createIndex(db);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + PATH_ACTIVITY_GROUP);
    }

    private static void createIndex(SQLiteDatabase db){
        db.execSQL("CREATE INDEX  " + PATH_ACTIVITY_GROUP+"_"+ActivityGroupTable.ActivityGroupColumns.GROUPING_ID+" ON "+ PATH_ACTIVITY_GROUP + "( "+ActivityGroupTable.ActivityGroupColumns.GROUPING_ID+" ," +
                ActivityGroupTable.ActivityGroupColumns.ACTIVITY_GROUP_ID+")");
    }
}
