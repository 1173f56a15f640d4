/*
 * Describes the filter table, which stores filters per list with a group id, group name and group
 * type, an applied flag and a color. Two ORDER BY fragments are offered: one by filter name alone,
 * and one that groups the filters with SessionTrack groups first. The build* helpers produce
 * provider URIs for lookups by filter id, group id, list id and item id. Further helpers build
 * per-group item counts, with an optional search term.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class FilterTable extends BaseDatabaseTable {
    private static final String SESSION_TRACKS_API = "SessionTrack";
    /**
     * Ascending by filter name only, using the locale-aware LOCALIZED collator.
     */
    public static final String SORT_FILTER_NAME = FilterTable.FilterColumns.FILTER_NAME + "  COLLATE LOCALIZED ASC ";
    /**
     * The CASE gives rows whose group type is 'SessionTrack' the key 0 and all other rows 1, so
     * SessionTrack groups come first; rows are then ordered by group name and filter name,
     * ignoring case. For example, a SessionTrack group named "Zeta" sorts ahead of a group named
     * "Alpha" of any other type.
     */
    public static final String DEFAULT_SORT_FILTERS =
            "CASE WHEN " + FilterTable.FilterColumns.FILTER_GROUP_TYPE + " = '" + SESSION_TRACKS_API + "' THEN 0 ELSE 1 END, " +
                    FilterTable.FilterColumns.FILTER_GROUP_NAME + " COLLATE NOCASE ASC," +
                    FilterTable.FilterColumns.FILTER_NAME + " COLLATE NOCASE ASC ";

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("filter").build();

    public static final String CONTENT_TYPE = resources.getString(R.string.provider_filter_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_filter_mimeType_item);

    public interface FilterColumns {
        String FILTER_ID = "filter_id";
        String LIST_ID = "list_id";
        String FILTER_NAME = "filter_name";
        String IS_APPLIED = "filer_is_applied";
        String FILTER_GROUP_NAME = "filter_group_name";
        String FILTER_GROUP_ID = "filter_group_id";
        String FILTER_GROUP_TYPE = "filter_group_type";
        String COLOR = "color";

    }

    public static void createTable(SQLiteDatabase db) {
        // Uniqueness is on the pair (filter_id, list_id), so a filter id can appear once per list.
        // A repeated pair replaces the earlier row, so an applied flag that the new insert does
        // not supply drops back to 0.
        db.execSQL("CREATE TABLE " + "filter" + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FilterColumns.FILTER_ID + " TEXT, "
                + FilterColumns.LIST_ID + " TEXT REFERENCES " + "list" + "(" + "list_id" + "), "
                + FilterColumns.FILTER_NAME + " TEXT, "
                + FilterColumns.IS_APPLIED + " INTEGER DEFAULT 0 ,"
                + FilterColumns.FILTER_GROUP_NAME + " TEXT, "
                + FilterColumns.FILTER_GROUP_ID + " TEXT, "
                + FilterColumns.FILTER_GROUP_TYPE + " TEXT, "
                + FilterColumns.COLOR + " TEXT, "
                + "UNIQUE (" + FilterColumns.FILTER_ID + " , " + FilterColumns.LIST_ID + ")"
                + " ON CONFLICT REPLACE)");
    }

    public static final Uri buildFilterById(String filterId) {
        return CONTENT_URI.buildUpon().appendPath(filterId).build();
    }

    public static final Uri buildFilterByGroupId(String groupId) {
        return CONTENT_URI.buildUpon().appendPath("filter_group").appendPath(groupId).build();
    }

    public static Uri buildFilterByListID(String listID) {
        return CONTENT_URI.buildUpon().appendPath("list").appendPath(listID).build();
    }

    public static Uri buildFilterItemCountByFilterGroupId(String FilterGroupId) {
        return CONTENT_URI.buildUpon().appendPath("filter_item_count").appendPath(FilterGroupId).build();
    }

    /**
     * Same prefix as buildFilterItemCountByFilterGroupId, followed by the segments search and the
     * search term; each segment is encoded on its own.
     */
    public static Uri buildFilterItemCountByFilterGroupIdSearch(String FilterGroupId, String search) {
        return CONTENT_URI.buildUpon().appendPath("filter_item_count").appendPath(FilterGroupId).appendPath("search").appendPath(search).build();
    }

    /**
     * Gives filter/item/<itemId>.
     */
    public static Uri buildExhibitorCategoryByItemId(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();

    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "filter");
    }

}
