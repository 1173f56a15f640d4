/*
 * Defines the booth SQLite table, which holds a booth's name, position and size on a level. It
 * builds content URIs to fetch booths by id, level or item, all booths, or a text search. The
 * search URI puts the search text in the path and adds level and excluded-booth filters as
 * optional query parameters. createTable adds an index on level_id after creating the table.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.R;

import org.apache.commons.lang3.StringUtils;

public class BoothTable extends BaseDatabaseTable {
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BOOTH).build();
	public static final String CONTENT_TYPE 			= resources.getString(R.string.provider_businesses_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE		= resources.getString(R.string.provider_businesses_mimeType_item);
	/**
	 * Refers to the name column of the items table, so a query using this sort must include items;
	 * COLLATE LOCALIZED is Android's locale-aware SQLite collation.
	 */
	public static final String DEFAULT_SORT_ALPHA       = "items.name COLLATE LOCALIZED";

	public static final String BOOTH_LEVEL              = "BoothLevel";
	public static final String BOOTH_EXCLUDED_ID        = "BoothExcludedId";

	public static Uri buildBoothById(String boothId) { return CONTENT_URI.buildUpon().appendPath(boothId).build();}
	public static Uri buildBoothByLevelId(String levelId) { return CONTENT_URI.buildUpon().appendPath(PATH_LEVEL).appendPath(levelId).build();}
	public static Uri buildBoothSearchByLevelIdWithExclusion(String searchText,String levelId,String boothExcludedId) {
		Uri.Builder builder = CONTENT_URI.buildUpon().appendPath(PATH_SEARCH).appendPath(searchText);
		if(StringUtils.isNotBlank(levelId))
			builder.appendQueryParameter(BoothTable.BOOTH_LEVEL,levelId);
		if(StringUtils.isNotBlank(boothExcludedId))
			builder.appendQueryParameter(BoothTable.BOOTH_EXCLUDED_ID,boothExcludedId);
		return builder.build();
	}
	public static Uri buildBoothAll() { return CONTENT_URI.buildUpon().appendPath(PATH_ALL).build();}
	public static Uri buildBoothByItemId(String itemId) { return CONTENT_URI.buildUpon().appendPath(PATH_ITEM).appendPath(itemId).build();}

	public interface BoothColumns {
		public static final String ID 	    = "id";
		public static final String BOOTH_NAME = "booth_name";
		public static final String LEFT	    = "left";
		public static final String TOP	    = "top";
		public static final String WIDTH	= "width";
		public static final String HEIGHT	= "height";
		public static final String LEVEL_ID	= "level_id";
	}
	
	public static void createTable(SQLiteDatabase db) {
		// The position and size columns are TEXT, so values are stored as given. id is unique with
		// ON CONFLICT REPLACE, so re-inserting a booth id replaces its row.
		db.execSQL("CREATE TABLE " + PATH_BOOTH + " ("
				+ _ID							+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ BoothTable.BoothColumns.ID 			+ " TEXT NOT NULL,"
				+ BoothTable.BoothColumns.BOOTH_NAME            + "  TEXT, "
				+ BoothTable.BoothColumns.LEFT 				 			+ " TEXT, "
				+ BoothTable.BoothColumns.TOP 					 	+ " TEXT, "
				+ BoothTable.BoothColumns.WIDTH 					+ " TEXT, "
				+ BoothTable.BoothColumns.HEIGHT 					+ " TEXT ,"
				+ BoothTable.BoothColumns.LEVEL_ID 				+ " TEXT ,"
				+ "UNIQUE (" + BoothTable.BoothColumns.ID + ") ON CONFLICT REPLACE)");

		createIndex(db);

	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + PATH_BOOTH);
	}

	private static void createIndex(SQLiteDatabase db)
	{
		// Indexes level_id so queries filtered by level can use it.
		db.execSQL("CREATE INDEX  " + PATH_BOOTH + "_" + BoothColumns.LEVEL_ID + " ON " + PATH_BOOTH + "( " + BoothColumns.LEVEL_ID + " )");
	}
}
