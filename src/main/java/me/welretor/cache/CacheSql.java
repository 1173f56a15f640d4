/*
 * Builds parameterized SQLite INSERT and DELETE statements and binds ContentValues to compiled
 * statements. Each builder is given a table and a column set, create() turns them into SQL with
 * one ? per column, and bindValues later fills those placeholders. A column's position in the
 * builder's list fixes its placeholder number, so bindValues must run on a statement compiled from
 * the same builder's create() output.
 */
package me.welretor.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CacheSql {

	/**
	 * Binds one ContentValues entry at a 1-based parameter index, choosing the bind call from the
	 * stored value's runtime type.
	 */
	private static void bindToSQLiteStatement(ContentValues contentValues,
			SQLiteStatement sqLiteStatement, int sqLiteStatementIndex,
			String column) {
		Object valueToProcess = contentValues.get(column);

		if (valueToProcess == null) {
			sqLiteStatement.bindNull(sqLiteStatementIndex);
		} else if (valueToProcess instanceof String) {
			sqLiteStatement.bindString(sqLiteStatementIndex,
					contentValues.getAsString(column));
		} else if ((valueToProcess instanceof Long)
				|| (valueToProcess instanceof Integer)) {
			// Integer and Long share the long binding, so an Integer 5 binds as long 5.
			sqLiteStatement.bindLong(sqLiteStatementIndex,
					contentValues.getAsLong(column));
		} else if (valueToProcess instanceof Boolean) {
			// SQLite has no boolean type, so true binds as 1 and false as 0.
			sqLiteStatement.bindLong(sqLiteStatementIndex,
					contentValues.getAsBoolean(column) ? 1 : 0);
		} else if ((valueToProcess instanceof Float)
				|| (valueToProcess instanceof Double)) {
			// Float is widened through getAsDouble, so it binds as a double.
			sqLiteStatement.bindDouble(sqLiteStatementIndex,
					contentValues.getAsDouble(column));

		} else {
			// Any other stored type, such as a byte array, fails here.
			throw new IllegalStateException(" Cannot figure out type of "
					+ valueToProcess);
		}

	}

	static class InsertStatement {
		private String mTableName;
		/**
		 * List order is placeholder order: the column at list index n maps to parameter n+1.
		 */
		private List<String> mInsertColumns = new ArrayList<String>();

		protected InsertStatement() {

		}

		InsertStatement onTable(String tableName) {
			this.mTableName = tableName;
			return this;
		}

		InsertStatement withColumns(Set<String> columns) {
			// Columns are appended, so a second call adds them again after the first set.
			mInsertColumns.addAll(columns);
			return this;
		}

		/**
		 * With table t and columns a,b this returns "Insert into t ( a ,b) Values (  ? , ? )".
		 */
		protected String create() {
			if (mTableName == null) {
				throw new IllegalArgumentException(" Table name cannot be null ");
			}

			if (mInsertColumns.size() == 0) {
				throw new IllegalArgumentException(
						" Insert columns must be provided ");
			}

			StringBuilder s = new StringBuilder();
			s.append("Insert into ").append(mTableName).append(" ( ");
			int size = mInsertColumns.size();
			int i = 0;
			for (String columnName : mInsertColumns) {
				s.append(columnName);
				++i;
				if (i < size) {
					s.append(" ,");
				}
			}
			s.append(") Values ( ");

			for (int k = 0; k < size; k++) {
				s.append(" ? ");
				if (k < (size - 1)) {
					s.append(",");
				}
			}
			s.append(")");
			return s.toString();
		}

		protected SQLiteStatement bindValues(ContentValues contentValues,
				SQLiteStatement sqLiteStatement) {
			Set<String> contentValuesKeys = contentValues.keySet();
			for (String column : contentValuesKeys) {
				// Placeholders are numbered from 1, hence index + 1 below; columns absent from
				// contentValues are not bound here.
				int index = mInsertColumns.indexOf(column);

				if (index == -1) {
					throw new IllegalArgumentException(
							"Column in content values must be present in insertcolumns "
									+ column + " is not present in "
									+ mInsertColumns.toString()
									+ "  for table " + mTableName);
				}

				bindToSQLiteStatement(contentValues, sqLiteStatement,
						index + 1, column);
			}
			return sqLiteStatement;
		}

	}

	static class DeleteStatement {
		private String sTableName;
		private List<String> criterionColumns = new ArrayList<String>();;

		protected DeleteStatement onTable(String tableName) {
			this.sTableName = tableName;
			return this;
		}

		protected DeleteStatement withKeySet(Set<String> keySet) {
			criterionColumns.addAll(keySet);
			return this;
		}

		/**
		 * With table t and keys id,name this yields "Delete from t where id = ?  AND name = ? ".
		 */
		protected String create() {
			if (sTableName == null) {
				throw new IllegalArgumentException(
						" Table name cannot be null ");
			}

			if (criterionColumns.size() == 0) {
				throw new IllegalArgumentException(
						" Atleast one criterion needed ");
			}

			StringBuilder s = new StringBuilder();
			s.append("Delete from ").append(sTableName).append(" where ");
			int size = criterionColumns.size();
			int i = 0;
			for (String columnName : criterionColumns) {
				s.append(columnName).append(" = ? ");
				++i;
				if (i < size) {
					s.append(" AND ");
				}
			}
			return s.toString();
		}

		protected SQLiteStatement bindValues(ContentValues contentValues,
				SQLiteStatement sqLiteStatement) {
			Set<String> contentValuesKeys = contentValues.keySet();
			for (String column : contentValuesKeys) {
				// Every key must be a criterion column, and its list position picks the
				// placeholder.
				int index = criterionColumns.indexOf(column);

				if (index == -1) {
					throw new IllegalArgumentException(
							"Column in content values must be present in criterion "
									+ column + " is not present in "
									+ criterionColumns.toString()
									+ "  for table " + sTableName);
				}

				bindToSQLiteStatement(contentValues, sqLiteStatement,
						index + 1, column);
			}
			return sqLiteStatement;
		}

	}
}
