/*
 * Writes batches of rows into one table through a single compiled SQLite statement, for insert or
 * for delete, built by CacheSql from the keys of the first ContentValues in the list. Each row is
 * bound in turn and executed, reusing the statement. Errors are caught and logged here rather than
 * rethrown, so they do not abort callers' transactions.
 */
package me.welretor.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import me.welretor.util.DDLog;

/**
 * Performs generic database operations like insert and delete.
 * Parameterized ContentValue is used for parameterized SQL.
 */

public class DBOperation {
    private final SQLiteDatabase mDb;

    public DBOperation(SQLiteDatabase db) {
        this.mDb = db;
    }

    /**
     * Every ContentValues in the list must hold the same keys as the first, since the column list
     * comes from that one; a null or empty list does nothing.
     */
    void insert(String tableName, List<ContentValues> contentValuesTobind) {
        if (contentValuesTobind != null && contentValuesTobind.size() > 0) {
            CacheSql.InsertStatement insertStatement = new CacheSql.InsertStatement().onTable(tableName)
                    .withColumns(contentValuesTobind.get(0).keySet());
            try {
                String query = insertStatement.create();
                DDLog.d("CON-1", "insert query for table  " + tableName + " is " + query);
                SQLiteStatement sqLiteStatement = mDb.compileStatement(query);
                for (ContentValues contentValue : contentValuesTobind) {
                    // Clears values left from the previous row so a key missing from this row
                    // cannot reuse an old binding.
                    sqLiteStatement.clearBindings();
                    insertStatement.bindValues(contentValue, sqLiteStatement);
                    sqLiteStatement.execute();
                }
                sqLiteStatement.close();
            } catch (Exception e) {
                e.printStackTrace();
                DDLog.e("Insertion failed for table " + tableName, e);
            }
        }
    }

    /**
     * Runs one delete per ContentValues, matching on the keys taken from the first entry; a
     * failure stops the batch part way and is only logged.
     */
    void delete(String tableName, List<ContentValues> contentValuesTobind) {
        if (contentValuesTobind != null && contentValuesTobind.size() > 0) {
            CacheSql.DeleteStatement deleteStatement = new CacheSql.DeleteStatement().onTable(tableName)
                    .withKeySet(contentValuesTobind.get(0).keySet());
            try {
                String query = deleteStatement.create();
                DDLog.d("CON-1", "delete query for table  " + tableName + " is " + query);
                SQLiteStatement sqLiteStatement = mDb.compileStatement(query);
                for (ContentValues contentValue : contentValuesTobind) {
                    sqLiteStatement.clearBindings();
                    deleteStatement.bindValues(contentValue, sqLiteStatement);
                    sqLiteStatement.execute();
                }
                sqLiteStatement.close();
            } catch (Exception e) {
                e.printStackTrace();
                DDLog.e("Deletion failed for table " + tableName, e);
            }
        }
    }

}
