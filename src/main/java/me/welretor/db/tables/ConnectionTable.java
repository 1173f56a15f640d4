/*
 * Defines the connection SQLite table, a link table of user id pairs, with createTable and
 * dropTable to build and remove it.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class ConnectionTable extends BaseDatabaseTable {
	//We're storing our stuff in a database,
	//the schema of which is represented by this class.
	public interface ConnectionColumns {
		public static final String USER_ID    = "connection_user_id";
		/**
		 * The stored column name is following_user_id.
		 */
		public static final String FOLLOWED_BY_USER_ID    = "following_user_id";
	}

	public static void createTable(SQLiteDatabase db) {
		// Each pair is unique with REPLACE, so duplicate links collapse into one row. Both ids
		// reference user(user_id) with ON DELETE CASCADE, which SQLite applies only when foreign
		// keys are enabled on the database connection.
		db.execSQL("CREATE TABLE connection ("
				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ConnectionColumns.USER_ID				+ " INTEGER REFERENCES " + PATH_USER + "(user_id) ON DELETE CASCADE, "
				+ ConnectionColumns.FOLLOWED_BY_USER_ID	+ " INTEGER REFERENCES " + PATH_USER + "(user_id) ON DELETE CASCADE, "
				+ "UNIQUE (" + ConnectionColumns.USER_ID + ","+ConnectionColumns.FOLLOWED_BY_USER_ID+") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS connection");
	}
}
