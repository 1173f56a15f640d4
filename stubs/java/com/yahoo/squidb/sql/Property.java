/*
 * Stand-in for the squidb 2.0 library (com.yahoo.squidb), which no registry serves. Written from the app's calls
 * (the pre-generated models in me.welretor.db.spec, their screens and DAOs); it builds plain SQL for Android's
 * SQLite. A Property is a typed column of a table: it knows its name, its SQL type and constraints, how to read
 * its value from a cursor and store it in ContentValues, and it makes the conditions of a WHERE clause.
 */
package com.yahoo.squidb.sql;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class Property<T> {

    private final SqlTable<?> mTable;
    private final String mName;
    private final String mSqlType;
    private final String mColumnDefinition;

    /**
     * @param columnDefinition constraints written after the column's type, e.g. "PRIMARY KEY AUTOINCREMENT", or null
     */
    protected Property(SqlTable<?> table, String name, String sqlType, String columnDefinition) {
        mTable = table;
        mName = name;
        mSqlType = sqlType;
        mColumnDefinition = columnDefinition;
    }

    /** The column name; models keep their values under it. */
    public String getName() {
        return mName;
    }

    public SqlTable<?> getTable() {
        return mTable;
    }

    public String getColumnDefinition() {
        return mColumnDefinition;
    }

    /** The column's definition in CREATE TABLE: name, type and constraints. */
    public String getColumnSql() {
        String sql = mName + " " + mSqlType;
        if (mColumnDefinition != null && mColumnDefinition.trim().length() > 0) {
            sql += " " + mColumnDefinition.trim();
        }
        return sql;
    }

    /** Reads this column's value at the cursor's current row (null for SQL NULL). */
    public abstract T readValue(Cursor cursor, int column);

    /** Stores a value under this column's name, converted to this property's type (null stays null). */
    public abstract void putValue(ContentValues values, Object value);

    /** column = value (IS NULL when the value is null) */
    public Criterion eq(Object value) {
        if (value == null) {
            return isNull();
        }
        return new Criterion(mName + " = ?", value);
    }

    /** column <> value (IS NOT NULL when the value is null) */
    public Criterion neq(Object value) {
        if (value == null) {
            return new Criterion(mName + " IS NOT NULL");
        }
        return new Criterion(mName + " <> ?", value);
    }

    public Criterion isNull() {
        return new Criterion(mName + " IS NULL");
    }

    /** column LIKE pattern (with SQL's % and _ wildcards) */
    public Criterion like(String pattern) {
        return new Criterion(mName + " LIKE ?", pattern);
    }

    public static class StringProperty extends Property<String> {

        public StringProperty(SqlTable<?> table, String name) {
            this(table, name, null);
        }

        public StringProperty(SqlTable<?> table, String name, String columnDefinition) {
            super(table, name, "TEXT", columnDefinition);
        }

        @Override
        public String readValue(Cursor cursor, int column) {
            return cursor.isNull(column) ? null : cursor.getString(column);
        }

        @Override
        public void putValue(ContentValues values, Object value) {
            values.put(getName(), value == null ? null : value.toString());
        }
    }

    public static class LongProperty extends Property<Long> {

        public LongProperty(SqlTable<?> table, String name) {
            this(table, name, null);
        }

        public LongProperty(SqlTable<?> table, String name, String columnDefinition) {
            super(table, name, "INTEGER", columnDefinition);
        }

        @Override
        public Long readValue(Cursor cursor, int column) {
            return cursor.isNull(column) ? null : cursor.getLong(column);
        }

        @Override
        public void putValue(ContentValues values, Object value) {
            Long converted;
            if (value == null) {
                converted = null;
            } else if (value instanceof Number) {
                converted = ((Number) value).longValue();
            } else if (value instanceof Boolean) {
                converted = ((Boolean) value) ? 1L : 0L;
            } else {
                converted = Long.valueOf(value.toString().trim());
            }
            values.put(getName(), converted);
        }
    }

    public static class IntegerProperty extends Property<Integer> {

        public IntegerProperty(SqlTable<?> table, String name) {
            this(table, name, null);
        }

        public IntegerProperty(SqlTable<?> table, String name, String columnDefinition) {
            super(table, name, "INTEGER", columnDefinition);
        }

        @Override
        public Integer readValue(Cursor cursor, int column) {
            return cursor.isNull(column) ? null : cursor.getInt(column);
        }

        @Override
        public void putValue(ContentValues values, Object value) {
            Integer converted;
            if (value == null) {
                converted = null;
            } else if (value instanceof Number) {
                converted = ((Number) value).intValue();
            } else if (value instanceof Boolean) {
                converted = ((Boolean) value) ? 1 : 0;
            } else {
                converted = Integer.valueOf(value.toString().trim());
            }
            values.put(getName(), converted);
        }
    }

    /** A boolean column, stored by SQLite as the integer 1 or 0. */
    public static class BooleanProperty extends Property<Boolean> {

        public BooleanProperty(SqlTable<?> table, String name) {
            this(table, name, null);
        }

        public BooleanProperty(SqlTable<?> table, String name, String columnDefinition) {
            super(table, name, "INTEGER", columnDefinition);
        }

        @Override
        public Boolean readValue(Cursor cursor, int column) {
            return cursor.isNull(column) ? null : cursor.getInt(column) != 0;
        }

        @Override
        public void putValue(ContentValues values, Object value) {
            Boolean converted;
            if (value == null) {
                converted = null;
            } else if (value instanceof Boolean) {
                converted = (Boolean) value;
            } else if (value instanceof Number) {
                converted = ((Number) value).intValue() != 0;
            } else {
                String text = value.toString().trim();
                converted = "1".equals(text) || "true".equalsIgnoreCase(text);
            }
            values.put(getName(), converted);
        }
    }
}
