/*
 * Defines the activity SQLite table, one row per activity within an activity group, plus its
 * content URIs and MIME types. The URI builders nest a path under CONTENT_URI to address a single
 * activity, the activities of a group, or those sharing a mapping id. createTable composes the
 * CREATE statement from the ActivityColumns names and then adds two indexes; dropTable removes the
 * table.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.R;

public class ActivityTable extends BaseDatabaseTable {
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ACTIVITY).build();
    public static final String CONTENT_TYPE =  resources.getString(R.string.provider_activity_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE =  resources.getString(R.string.provider_activity_mimeType_item);
    public static Uri buildbyActivityId(String activityId) {
        return CONTENT_URI.buildUpon().appendPath(activityId).build();
    }
    public static Uri buildbyActivityGroupId(String activityGroupId) {
        return CONTENT_URI.buildUpon().appendPath(PATH_ACTIVITY_GROUP).appendPath(activityGroupId).build();
    }
    public static Uri buildByMappingId(String mappingId) {
        return CONTENT_URI.buildUpon().appendPath(PATH_MAPPING_ID).appendPath(mappingId).build();
    }

    /**
     * Orders by created descending, newest activity first.
     */
    public static final String DEFAULT_SORT_CREATED = ActivityColumns.CREATED + " DESC";

    public interface ActivityColumns {
        String ACTIVITY_ID = "activity_id";
        String ACTIVITY_GROUP_ID = "activity_group_id";
        String CREATED = "created";
        String CALL_TO_ACTION = "call_to_action";
        String CHECKIN_ASSOCIATIONS = "checkin_associations";
        String COMMENTS = "comments";
        String IMAGES = "images";
        String LIKES = "likes";
        String OFFERS = "offers";
        String METADATATAGS = "metadatatags";
        String MAPPING_ID = "mapping_id";
        String SOURCE_USER_ID = "source_user_id";
        String TARGET_DESCRIPTION = "target_description";
        String TARGET_ID = "target_id";
        String TARGET_IMAGE_URL = "target_image_url";
        String TARGET_NAME = "target_name";
        String TARGET_DATA_TYPE = "target_data_type";
        String TARGET_FACT = "target_fact";
        String TARGET_FACT_TYPE = "target_fact_type";
        String TARGET_ITEM_TYPE = "target_item_type";
        String TYPE = "type";
        String VERB = "verb";
        String ACTIVITY_CONTEXT = "activity_context";
        String NOTES = "notes";
        String HAS_USER_PERFORMED_CURRENT_ACTION = "has_user_performed_current_action";
        String IS_PROMOTED = "is_promoted";
    }

    public static void createTable(SQLiteDatabase db) {
        // Uniqueness is on the (activity_id, activity_group_id) pair, so one activity id can occur
        // once per group, and re-inserting the same pair replaces the earlier row. activity_id,
        // activity_group_id and mapping_id are NOT NULL, so an insert missing any of them fails.
        // Both flag columns default to 0 when omitted, and source_user_id references
        // user(user_id).
        db.execSQL("CREATE TABLE " + PATH_ACTIVITY + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ActivityColumns.ACTIVITY_ID + " TEXT NOT NULL, "
                + ActivityColumns.ACTIVITY_GROUP_ID + " TEXT NOT NULL, "
                + ActivityColumns.CREATED + " INTEGER DEFAULT 0, "
                + ActivityColumns.CALL_TO_ACTION + " TEXT, "
                + ActivityColumns.CHECKIN_ASSOCIATIONS + " TEXT, "
                + ActivityColumns.COMMENTS + " TEXT, "
                + ActivityColumns.IMAGES + " TEXT, "
                + ActivityColumns.LIKES + " TEXT, "
                + ActivityColumns.OFFERS + " TEXT, "
                + ActivityColumns.METADATATAGS + " TEXT, "
                + ActivityColumns.MAPPING_ID + " TEXT NOT NULL, "
                + ActivityColumns.SOURCE_USER_ID + " INTEGER REFERENCES " + PATH_USER + "(user_id), "

                + ActivityColumns.TARGET_DESCRIPTION + " TEXT, "
                + ActivityColumns.TARGET_ID + " TEXT, "

                + ActivityColumns.TARGET_IMAGE_URL + " TEXT, "
                + ActivityColumns.TARGET_NAME + " TEXT, "

                + ActivityColumns.TARGET_DATA_TYPE + " TEXT, "
                + ActivityColumns.TARGET_FACT + " TEXT, "
                + ActivityColumns.TARGET_FACT_TYPE + " TEXT, "
                + ActivityColumns.TARGET_ITEM_TYPE + " TEXT, "

                + ActivityColumns.TYPE + " TEXT, "
                + ActivityColumns.VERB + " TEXT, "

                + ActivityColumns.ACTIVITY_CONTEXT + " TEXT, "
                + ActivityColumns.NOTES + " TEXT, "

                + ActivityColumns.HAS_USER_PERFORMED_CURRENT_ACTION + " INTEGER DEFAULT 0, "
                + ActivityColumns.IS_PROMOTED + " INTEGER DEFAULT 0, "
                + "UNIQUE (" + ActivityColumns.ACTIVITY_ID + "," + ActivityColumns.ACTIVITY_GROUP_ID + ") ON CONFLICT REPLACE)");

        // Must follow CREATE TABLE since both indexes name this table.
        createIndex(db);

    }

    /**
     * SQLite drops a table's indexes together with it, so dropTable followed by createTable does
     * not clash on the index names created below.
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + PATH_ACTIVITY);
    }

    private static void createIndex(SQLiteDatabase db){
        // Index activity_activity_group_id leads with activity_group_id, which suits lookups by
        // group, with activity_id second.
        db.execSQL("CREATE INDEX  " + PATH_ACTIVITY+"_"+ ActivityColumns.ACTIVITY_GROUP_ID +" ON "+ PATH_ACTIVITY + "( "+ ActivityColumns.ACTIVITY_GROUP_ID +","+ ActivityColumns.ACTIVITY_ID +" )");
        // Index activity_source_user_id covers source_user_id then type, so filters on a user, or
        // on a user and type together, can use it.
        db.execSQL("CREATE INDEX  " + PATH_ACTIVITY+"_"+ ActivityColumns.SOURCE_USER_ID +" ON "+ PATH_ACTIVITY + "( "+ ActivityColumns.SOURCE_USER_ID+" , "+ActivityColumns.TYPE+ " )");
    }
}
