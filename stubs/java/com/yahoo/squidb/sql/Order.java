/*
 * Stand-in for the squidb 2.0 library (com.yahoo.squidb), which no registry serves. Written from the app's calls
 * (the pre-generated models in me.welretor.db.spec, their screens and DAOs); it builds plain SQL for Android's
 * SQLite. An Order is one term of a query's ORDER BY.
 */
package com.yahoo.squidb.sql;

public class Order {

    private final String mSql;

    private Order(String sql) {
        mSql = sql;
    }

    public static Order asc(Property<?> property) {
        return new Order(property.getName() + " ASC");
    }

    public static Order desc(Property<?> property) {
        return new Order(property.getName() + " DESC");
    }

    public String getSql() {
        return mSql;
    }
}
