/*
 * Describes the item_relationship table, where each row links a source item to a target item with
 * a type and a unique relationship id. Unlike the other tables here, it declares its own
 * resources, authority and BASE_CONTENT_URI fields, which hide the inherited ones. These fields
 * are built from the application instance and the provider_authority string. Helpers build URIs
 * for lookups by relationship id, by source item, and by target item with the type passed as a
 * query parameter. createTable also indexes the source and target ids.
 */
package me.welretor.db.tables;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.WelreTorApplication;
import me.welretor.R;

public class ItemRelationshipTable extends BaseDatabaseTable {


    private static final String PATH_ITEM_RELATIONSHIP ="item_relationship";
    private static final String PATH_SOURCE_ITEM_RELATIONSHIP = "source";
    private static final String PATH_TARGET_ITEM_RELATIONSHIP = "target";
    /**
     * Query parameter key that createByItemRelationshipTarget uses to carry the relationship type.
     */
    public static final String RELATIONSHIP_TYPE = "TYPE";

    /**
     * This runs when the class is first loaded, so WelreTorApplication.getInstance() must already
     * return the application by then. Otherwise class initialization fails and every field below
     * is unusable.
     */
    public static Resources resources = WelreTorApplication.getInstance().getResources();
    public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEM_RELATIONSHIP).build();
    public static final String CONTENT_TYPE = resources.getString(R.string.provider_itemrelationship_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_itemrelationship_mimeType_item);

    public interface ItemRelationshipColumns {
        String ITEM_RELATIONSHIP_ID = "item_relationship_id";
        String ITEM_RELATIONSHIP_TYPE = "item_relationship_type";
        String SOURCE_ITEM_ID = "source_item_id";
        String TARGET_ITEM_ID = "target_item_id";
    }

    public static Uri createByItemRelationshipID(String id) {
        return CONTENT_URI.buildUpon().appendPath(id).build();

    }

    public static Uri createByItemRelationshipSource(String sourceItemId) {
        return CONTENT_URI.buildUpon().appendPath(PATH_SOURCE_ITEM_RELATIONSHIP).appendPath(sourceItemId).build();

    }

    /**
     * A target id of "42" and a type of "T" give item_relationship/target/42?TYPE=T; the type goes
     * in the query string, not the path.
     */
    public static Uri createByItemRelationshipTarget(String TargetItemId, String Type) {
        return CONTENT_URI.buildUpon().appendPath(PATH_TARGET_ITEM_RELATIONSHIP).appendPath(TargetItemId).appendQueryParameter(RELATIONSHIP_TYPE, Type).build();
    }

    public static void createTable(SQLiteDatabase db) {
        // Source and target ids are both NOT NULL and reference items.id. The relationship id is
        // unique with replace, so resending an id overwrites its row.
        db.execSQL("CREATE TABLE " + "item_relationship" + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ItemRelationshipColumns.ITEM_RELATIONSHIP_TYPE + " TEXT" + ", "
                + ItemRelationshipColumns.TARGET_ITEM_ID + " TEXT NOT NULL REFERENCES " + "items" + "(" + "id" + ") "+ ", "
                + ItemRelationshipColumns.SOURCE_ITEM_ID + " TEXT NOT NULL REFERENCES " + "items" + "(" + "id" + ") "+ ", "
                + ItemRelationshipColumns.ITEM_RELATIONSHIP_ID + " TEXT NOT NULL" + " , "
                + "UNIQUE (" + ItemRelationshipColumns.ITEM_RELATIONSHIP_ID  + ") ON CONFLICT REPLACE" + ")");
        // Must come after the CREATE TABLE, because the index needs the table to exist.
        createIndex(db);

    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "item_relationship");
    }

    private static void createIndex(SQLiteDatabase db) {
        // In this composite index source_item_id is the leading column, so it also serves lookups
        // by source alone but not by target alone.
        db.execSQL("CREATE INDEX " + " item_relationship_source_item_id ON item_relationship( source_item_id " + ", " + "target_item_id )");
    }
}
