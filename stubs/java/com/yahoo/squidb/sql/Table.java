/*
 * Stand-in for the squidb 2.0 library (com.yahoo.squidb), which no registry serves. Written from the app's calls
 * (the pre-generated models in me.welretor.db.spec, their screens and DAOs); it builds plain SQL for Android's
 * SQLite. A Table is a model's database table: its columns come from the model's properties, and it writes its own
 * CREATE TABLE statement.
 */
package com.yahoo.squidb.sql;

import com.yahoo.squidb.data.TableModel;

public class Table extends SqlTable<TableModel> {

    private final String mTableConstraint;
    private Property.LongProperty mIdProperty;

    /**
     * @param databaseName name of an attached database; the app always passes null (the main database)
     * @param tableConstraint table-level constraint appended after the columns, e.g. "unique (x) on conflict replace"
     */
    public Table(Class<? extends TableModel> modelClass, Property<?>[] properties, String name, String databaseName,
            String tableConstraint) {
        super(modelClass, properties, name);
        mTableConstraint = tableConstraint;
    }

    public void setIdProperty(Property.LongProperty idProperty) {
        mIdProperty = idProperty;
    }

    public Property.LongProperty getIdProperty() {
        return mIdProperty;
    }

    public String getTableConstraint() {
        return mTableConstraint;
    }

    /** A (non-unique) index on the given columns of this table. */
    public Index index(String name, Property<?>... properties) {
        return new Index(name, this, properties);
    }

    /** CREATE TABLE IF NOT EXISTS name (column definitions[, table constraint]) */
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getName()).append(" (");
        boolean first = true;
        for (Property<?> property : getProperties()) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(property.getColumnSql());
        }
        if (mTableConstraint != null && mTableConstraint.trim().length() > 0) {
            sql.append(", ").append(mTableConstraint.trim());
        }
        return sql.append(')').toString();
    }
}
