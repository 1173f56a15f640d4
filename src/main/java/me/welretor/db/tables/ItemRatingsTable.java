/*
 * Describes the item_ratings table of per-user ratings and comments on items, with its default
 * sort, provider URIs, and the create and drop SQL. Ratings are keyed by rating_id, and by default
 * the most recently updated come first.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class ItemRatingsTable extends BaseDatabaseTable {
	
	public static final String DEFAULT_SORT = ItemRatingColumns.UPDATED + " " + "DESC";
	
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("item_ratings").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_itemratings_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_itemratings_mimeType_item);

	public interface ItemRatingColumns {
		String RATING_ID = "rating_id";
		String ITEM_ID = "item_id";
		String UPDATED = "updated";
		String RATING = "rating";
		String COMMENTS = "comments";
		String USER_ID = "user_id";
		String IS_DISABLED = "is_disabled";
	}
	
	public static void createTable(SQLiteDatabase db) {
		// rating_id is unique with replace. user_id has ON DELETE CASCADE, so deleting a user
		// removes that user's ratings, but only on connections where SQLite foreign-key
		// enforcement is on, since it is off by default.
		db.execSQL("CREATE TABLE " + "item_ratings" + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ItemRatingColumns.COMMENTS + " TEXT, "
				+ ItemRatingColumns.UPDATED + " INTEGER DEFAULT 0, "
				+ ItemRatingColumns.IS_DISABLED + " INTEGER DEFAULT 0, "
				+ ItemRatingColumns.RATING + " INTEGER, "
				+ ItemRatingColumns.RATING_ID + " TEXT NOT NULL, "
				+ ItemRatingColumns.USER_ID + " TEXT REFERENCES " + "user" + "(" + "user_id" + ") ON DELETE CASCADE, "
				+ ItemRatingColumns.ITEM_ID + " TEXT REFERENCES " + "items" + "(" + "id" + "), " 
                + "UNIQUE (" + ItemRatingColumns.RATING_ID + ") ON CONFLICT REPLACE" + ")");
	}
	
	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "item_ratings");
	}

	/**
	 * Gives item_ratings/item/<itemId>.
	 */
	public static Uri buildRatingsForItemUri(String itemId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
	}
	
	/**
	 * The rating id is the only segment after item_ratings.
	 */
	public static Uri buildByRatingIdUri(String ratingId) {
		return CONTENT_URI.buildUpon().appendPath(ratingId).build();
	}


}
