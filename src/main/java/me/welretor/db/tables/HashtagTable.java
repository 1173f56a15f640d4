/*
 * Holds the hashtag table of names with use counts, plus the raw SQL used to read it. One query is
 * a prefix search limited to the ten hashtags with the highest counts. The other looks up an exact
 * name through a bound parameter. isHashtagUri checks a URI's first path segment against the
 * table's path.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class HashtagTable extends BaseDatabaseTable {

	/**
	 * Highest count first.
	 */
	public static final String DEFAULT_SORT_TRENDING = HashtagColumns.HASHTAG_COUNT + " DESC";
	
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("hashtag").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_hashtag_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_hashtag_mimeType_item);

	public interface HashtagColumns {
		String HASHTAG_NAME = "name";
		String HASHTAG_COUNT = "count";
	}

	public static void createTable(SQLiteDatabase db) {
		// Names are unique, so inserting an existing name replaces its row; the count becomes
		// whatever the new insert supplies, or 0 if it supplies none.
		db.execSQL("CREATE TABLE " + "hashtag" + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + HashtagColumns.HASHTAG_NAME + " TEXT NOT NULL,"
                + HashtagColumns.HASHTAG_COUNT + " INTEGER DEFAULT 0, "
				+ "UNIQUE (" + HashtagColumns.HASHTAG_NAME  + ") ON CONFLICT REPLACE)");
	}
	
	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "hashtag");
	}

	public static final Uri buildHashtagSearchUri(String hashtag){
		return CONTENT_URI.buildUpon().appendPath("search").appendPath(hashtag).build();
	}

	public static final Uri buildHashtagUri(String hashtag){
		return CONTENT_URI.buildUpon().appendPath(hashtag).build();
	}

	public static boolean isHashtagUri(Uri uri) {
		return "hashtag".equals(uri.getPathSegments().get(0));
	}

	/**
	 * selection is pasted in as is and must be a valid column list. The filter becomes a LIKE
	 * prefix, so "ab" gives LIKE 'ab%', and % or _ inside the filter still act as wildcards. A
	 * null filter is concatenated as the text null. Results are capped at the ten highest counts.
	 */
	public static String createHashtagFilterQuery(String selection,String filter){
		// quotes in the filter are doubled so they stay inside the SQL literal
		String escapedFilter = filter == null ? null : filter.replace("'", "''");
		return "select distinct " + selection + " from " + "hashtag"
				+ " where " + " " + "hashtag" + "." + HashtagColumns.HASHTAG_NAME + " LIKE "
				+ "'" + escapedFilter + "%'" +
				" order by " + HashtagColumns.HASHTAG_COUNT + " " + "DESC" + " " + "LIMIT " + 10;
	}

	/**
	 * The caller must bind the exact hashtag name to the ? through its selection arguments.
	 */
	public static String createHashtagQuery(String selection) {
		return "select distinct " + selection + " from " + "hashtag"
				+ " where " + " " + "hashtag" + "." + HashtagColumns.HASHTAG_NAME + " = "
				+ "?";
	}
}
