/*
 * Creates and drops the SQLite table that ties items to filters and filter lists, and gives the
 * content URI and MIME type under which the table is exposed. createTable builds the table and
 * then its two lookup indexes, so dropping the table removes those indexes with it.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class FilterReferencesTable extends BaseDatabaseTable {

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FILTER_REFERENCE).build();
    // no filter-reference mime-type string resource exists; same form as the provider_*_mimeType_dir strings
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.filter_reference";

    public interface FilterReferenceColumns {
        String ITEM_ID = "item_id";
        String FILTER_ID = "filter_id";
        String FILTER_LIST_ID = "filter_list_id";
    }

    public static void createTable(SQLiteDatabase db) {
        // Needs the table to be absent, for example after dropTable. The unique pair keeps one row
        // per item and filter: inserting item A with filter X and list 1, then A with X and list
        // 2, leaves only the second row, under a new _ID.
        db.execSQL("CREATE TABLE " + Tables.FILTER_REFERENCE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FilterReferenceColumns.ITEM_ID + " TEXT " + References.ITEM_ID + ", "
                + FilterReferenceColumns.FILTER_ID + " TEXT, "
                + FilterReferenceColumns.FILTER_LIST_ID + " TEXT " + References.LIST_ID + ", "
                + "UNIQUE (" + FilterReferenceColumns.ITEM_ID + ", " + FilterReferenceColumns.FILTER_ID + ") ON CONFLICT REPLACE)");
        createIndex(db);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.FILTER_REFERENCE);
    }

    private static void createIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX  filter_reference_filter_id ON " + Tables.FILTER_REFERENCE + "( " + FilterReferenceColumns.FILTER_ID + " )");
        db.execSQL("CREATE INDEX  filter_reference_item_id ON " + Tables.FILTER_REFERENCE + "( " + FilterReferenceColumns.ITEM_ID + " )");
    }
}
