package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Local queries of the React Native plugins (ReactSDKImpl.queryLocal): any table, named by the Table parameter
 * of react_query_local; the sort order may end with a LIMIT.
 */
public class ReactDAO {

    private static final String TABLE = "Table";

    protected Cursor runReactQuery(SQLiteDatabase db, Uri uri, String[] projection, String selection,
                                   String[] selectionArgs, String sortOrder) {
        String table = uri.getQueryParameter(TABLE);
        // A table name cannot be a bound parameter, so it must be a plain identifier. "items"
        // passes; "items x" and "1items" are rejected.
        if (table == null || !table.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("No valid table in " + uri);
        }
        // sortOrder becomes the ORDER BY text, which is how a trailing LIMIT in it reaches the
        // SQL.
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }
}
