/*
 * Describes the group_app table of group ids and names, with its provider URIs and the create and
 * drop SQL. The URIs use the path "group", while the SQL table is named group_app. Group ids are
 * unique, and inserting an existing id replaces that row.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class GroupTable extends BaseDatabaseTable {

	public static final String SORT_ALPHA = GroupColumns.GROUP_NAME + " " + "COLLATE LOCALIZED" + " ";
	/**
	 * Group id 0 sorts first, id 1 second and every other id after them; within each tier, rows
	 * sort by group_name with the default collation. For example, ids 5, 1 and 0 come out in the
	 * order 0, 1, 5.
	 */
	public static final String DEFAULT_SORT =
			"case when " + GroupColumns.GROUP_ID + " = 1  then 1 " +
					" when " + GroupColumns.GROUP_ID + " = 0 then 0 " +
					" else 2 end " + ", "
					+ GroupColumns.GROUP_NAME;

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("group").build();
	/**
	 * Fixed URIs under group/ that take no argument.
	 */
	public static final Uri NOT_HARDCODED_URI = BASE_CONTENT_URI.buildUpon().appendPath("group").appendPath("not_hardcoded").build();
	public static final Uri NO_YOUR_MATCHES_CONTENT_URI= BASE_CONTENT_URI.buildUpon().appendPath("group").appendPath("no_your_matches").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_groups_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_groups_mimeType_item);

	public interface GroupColumns {
		String GROUP_ID = "group_id";
		String GROUP_NAME = "group_name";
	}


	public static Uri buildGroupByIdURI(String id) {
		return CONTENT_URI.buildUpon().appendPath(id).build();
	}

	/**
	 * Gives group/user/<userId>.
	 */
	public static Uri buildUserInterests(String userId) {
		return CONTENT_URI.buildUpon().appendPath("user").appendPath(userId).build();
	}

	public static void createTable(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE " + "group_app" + " ( "
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				GroupColumns.GROUP_ID + " TEXT, "
				+ GroupColumns.GROUP_NAME + " TEXT, " + "UNIQUE" + " (" + GroupColumns.GROUP_ID
				+ " ) ON CONFLICT REPLACE" + ") ");
	}


	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "group_app");
	}

}
