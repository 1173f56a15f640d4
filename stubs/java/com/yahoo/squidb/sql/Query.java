/*
 * Stand-in for the squidb 2.0 library (com.yahoo.squidb), which no registry serves. Written from the app's calls
 * (the pre-generated models in me.welretor.db.spec, their screens and DAOs); it builds plain SQL for Android's
 * SQLite. A Query is a SELECT on one table: fields, FROM, WHERE, ORDER BY and LIMIT, with the WHERE's bound
 * arguments kept apart from the SQL.
 */
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Query {

    private final Property<?>[] mFields;
    private SqlTable<?> mTable;
    private Criterion mWhere;
    private final List<Order> mOrders = new ArrayList<>();
    private int mLimit = -1;

    private Query(Property<?>[] fields) {
        mFields = fields;
    }

    /** Selects the given fields; with none, every property of the table the query is from. */
    public static Query select(Property<?>... fields) {
        return new Query(fields == null ? new Property<?>[0] : fields);
    }

    public Query from(SqlTable<?> table) {
        mTable = table;
        return this;
    }

    /** Adds a condition; several calls are joined with AND. */
    public Query where(Criterion criterion) {
        mWhere = mWhere == null ? criterion : mWhere.and(criterion);
        return this;
    }

    public Query orderBy(Order... orders) {
        mOrders.addAll(Arrays.asList(orders));
        return this;
    }

    public Query limit(int limit) {
        mLimit = limit;
        return this;
    }

    public SqlTable<?> getTable() {
        return mTable;
    }

    /** The selected fields: those given to select(..), or all of the table's when none were. */
    public Property<?>[] getFields() {
        if (mFields.length == 0 && mTable != null) {
            return mTable.getProperties();
        }
        return mFields;
    }

    /** The SELECT statement, with a '?' for each argument of getSqlArgs(). */
    public String getSql() {
        if (mTable == null) {
            throw new IllegalStateException("Query has no table to select from");
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        Property<?>[] fields = getFields();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(fields[i].getName());
        }
        if (fields.length == 0) {
            sql.append('*');
        }
        sql.append(" FROM ").append(mTable.getName());
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere.getSql());
        }
        if (!mOrders.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < mOrders.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(mOrders.get(i).getSql());
            }
        }
        if (mLimit >= 0) {
            sql.append(" LIMIT ").append(mLimit);
        }
        return sql.toString();
    }

    public String[] getSqlArgs() {
        return mWhere == null ? new String[0] : mWhere.getArgs();
    }
}
