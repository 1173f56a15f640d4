/*
 * Stand-in for the squidb 2.0 library (com.yahoo.squidb), which no registry serves. Written from the app's calls
 * (the pre-generated models in me.welretor.db.spec, their screens and DAOs); it builds plain SQL for Android's
 * SQLite. An Index on some columns of a table, made by Table.index(..), writes its CREATE INDEX statement.
 */
package com.yahoo.squidb.sql;

public class Index {

    private final String mName;
    private final Table mTable;
    private final Property<?>[] mProperties;

    Index(String name, Table table, Property<?>... properties) {
        mName = name;
        mTable = table;
        mProperties = properties;
    }

    public String getName() {
        return mName;
    }

    public Table getTable() {
        return mTable;
    }

    /** CREATE INDEX IF NOT EXISTS name ON table (columns) */
    public String getCreateIndexSql() {
        StringBuilder sql = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append(mName)
                .append(" ON ").append(mTable.getName()).append(" (");
        for (int i = 0; i < mProperties.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(mProperties[i].getName());
        }
        return sql.append(')').toString();
    }
}
