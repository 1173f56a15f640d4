/*
 * Describes the item_file table, which holds files attached to items (item_file_item_id references
 * items.id) with a URL, a display order, a download id and a downloaded flag. createTable also
 * adds an index on item_file_id. The build* helpers give provider URIs for lookups by item,
 * download id and item-file id, and for all rows not yet downloaded.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class ItemFileTable extends BaseDatabaseTable {
    /**
     * Orders by display order ascending only; rows with equal display order have no tiebreaker.
     */
    public static final String  DEFAULT_SORT_ALPHA = ItemFileTable.ItemFileColumns.DISPLAY_ORDER +" " + "ASC" + " ";

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("item_file").build();
    public static final String CONTENT_TYPE = resources.getString(R.string.provider_itemfile_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_itemfile_showup_mimeType_item);

    public interface ItemFileColumns {
        String ITEM_FILE_ID = "item_file_id";
        String ITEM_ID = "item_file_item_id";
        String NAME = "item_file_name";
        String URL = "item_file_url";
        String DOWNLOAD_ID = "item_file_download_id";
        String IS_DOWNLOADED = "item_file_is_downloaded";
        String DISPLAY_ORDER = "item_file_display_order";
    }

    public static void createTable(SQLiteDatabase db) {
        // item_file_id is unique with replace, so a file row sent again replaces the old one, and
        // its downloaded flag goes back to 0 unless the insert sets it.
        db.execSQL("CREATE TABLE " + "item_file"
                + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ItemFileColumns.ITEM_FILE_ID + " INTEGER NOT NULL" + ","
                + ItemFileColumns.NAME + " TEXT"+ ","
                + ItemFileColumns.URL + " TEXT"+ ","
                + ItemFileColumns.DISPLAY_ORDER + " INTEGER DEFAULT 0"+ ","
                + ItemFileColumns.DOWNLOAD_ID + " INTEGER"+ ", "
                + ItemFileColumns.IS_DOWNLOADED + " INTEGER DEFAULT 0"+ ", "
                + ItemFileColumns.ITEM_ID + " TEXT REFERENCES " + "items" + "(" + "id" + ")" + ","
                + "UNIQUE" + " (" + ItemFileColumns.ITEM_FILE_ID + ") ON CONFLICT REPLACE"
                + ")");
        // The index can only be created once the table exists. dropTable's DROP TABLE also removes
        // this index, so a drop-then-create cycle does not collide on the index name.
        createIndex(db);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "item_file");
    }

    public static Uri buildByItemId(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }

    public static Uri buildGetAllNotDownloaded() {
        return CONTENT_URI.buildUpon().appendPath("notdownload").appendPath("all").build();
    }

    /**
     * Produces the same URI as buildByItemId for the same argument.
     */
    public static Uri buildByItemFileItemId(String itemFileItemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemFileItemId).build();
    }

    public static Uri buildByDownloadId(String downloadId) {
        return CONTENT_URI.buildUpon().appendPath("download").appendPath(downloadId).build();
    }

    public static Uri buildByItemFileId(String itemFileId) {
        return CONTENT_URI.buildUpon().appendPath(itemFileId).build();
    }


    private static void createIndex(SQLiteDatabase db) {
        // Has no IF NOT EXISTS, so it throws if an index named item_file_item_file_id already
        // exists.
        db.execSQL("CREATE INDEX " + " item_file_item_file_id ON item_file( item_file_id )");
    }
}
