/*
 * Describes the file table: its column names, ORDER BY fragments, provider URIs, and the create
 * and drop SQL. getSortOrder turns a stored preference index into one of the two sort fragments.
 * The build* helpers produce the URI shapes for lookups by list, by download id, by file id, and
 * for all files not yet downloaded. Each file row points at a list through file_list_id, which
 * references list.list_id.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;
import me.welretor.model.ListSortOrder;
import me.welretor.util.DDLog;

public class FileTable extends BaseDatabaseTable {

	/**
	 * Sorts by display order, and breaks ties by name using Android's LOCALIZED collator, so names
	 * follow the device locale's ordering.
	 */
	public static final String DISPLAY_ORDER_SORT = FileColumns.DISPLAY_ORDER + " ASC" + ", " + FileColumns.NAME + " " + "COLLATE LOCALIZED";
	public static final String DEFAULT_SORT = FileColumns.NAME + " " + "COLLATE LOCALIZED";

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("file").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_file_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_file_mimeType_item);

	public interface FileColumns {
		String NAME = "file_name";
		String DOWNLOAD_ID = "file_download_id";
		String URL = "file_url";
		String FILE_ID = "file_id";
		String LIST_ID = "file_list_id";
		String DISPLAY_ORDER = "file_display_order";
		String IS_DOWNLOADED = "file_is_downloaded";
	}

	public static void createTable(SQLiteDatabase db) {
		// file_id is unique with ON CONFLICT REPLACE, so inserting a file id that already exists
		// replaces the whole row. Display order and is-downloaded fall back to their defaults of 0
		// unless the new insert supplies them.
		db.execSQL("CREATE TABLE " + "file"
				+ " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ FileColumns.FILE_ID + " INTEGER NOT NULL,"
				+ FileColumns.NAME + " TEXT,"
				+ FileColumns.URL + " TEXT,"
				+ FileColumns.DISPLAY_ORDER + " INTEGER DEFAULT 0,"
				+ FileColumns.DOWNLOAD_ID + " INTEGER, "
				+ FileColumns.IS_DOWNLOADED + " INTEGER DEFAULT 0, "
				+ FileColumns.LIST_ID + " TEXT REFERENCES " + "list" + "(" + "list_id" + "),"
				+ "UNIQUE (" + FileColumns.FILE_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "file");
	}

	/**
	 * pref is read as an ordinal of ListSortOrder. The DISPLAYORDER position gives
	 * DISPLAY_ORDER_SORT; ALPHABETICAL and every other constant give DEFAULT_SORT. A negative or
	 * too-large pref throws ArrayIndexOutOfBoundsException, which is caught and passed to DDLog.e,
	 * and DEFAULT_SORT is returned.
	 */
	public static String getSortOrder(int pref) {
		String sort = DEFAULT_SORT;
		try {
			ListSortOrder preferredOrder = ListSortOrder.values()[pref];
			if (preferredOrder == ListSortOrder.ALPHABETICAL) {
				sort = DEFAULT_SORT;
			} else if (preferredOrder == ListSortOrder.DISPLAYORDER) {
				sort = DISPLAY_ORDER_SORT;
			} else {
				sort = DEFAULT_SORT;
			}
		} catch (Exception e) {
			DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
		}
		return sort;
	}

	public static Uri buildByListId(String listId) {
		return CONTENT_URI.buildUpon().appendPath("list").appendPath(listId).build();
	}

	public static Uri buildByDownloadId(String downloadId) {
		return CONTENT_URI.buildUpon().appendPath("download").appendPath(downloadId).build();
	}

	/**
	 * Takes no argument: the path is always file/notdownload/all.
	 */
	public static Uri buildGetAllNotDownloaded() {
		return CONTENT_URI.buildUpon().appendPath("notdownload").appendPath("all").build();
	}

	/**
	 * Appends the argument as the only segment after file/, the same shape as a lookup by file id.
	 */
	public static Uri buildByFileId(String downloadId) {
		return CONTENT_URI.buildUpon().appendPath(downloadId).build();
	}

}
