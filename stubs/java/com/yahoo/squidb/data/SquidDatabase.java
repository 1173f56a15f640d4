/*
 * Stand-in for the squidb 2.0 library (com.yahoo.squidb), which no registry serves. Written from the app's calls
 * (the pre-generated models in me.welretor.db.spec, their screens and DAOs). A SquidDatabase is an app's SQLite
 * database of table models: a subclass names it and lists its tables; this class opens it through an
 * SQLiteOpenHelper (creating the tables and indexes), and inserts, updates, deletes, fetches and queries models.
 */
package com.yahoo.squidb.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yahoo.squidb.sql.Criterion;
import com.yahoo.squidb.sql.Index;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.Table;

public abstract class SquidDatabase {

    private final Context mContext;
    private SQLiteOpenHelper mOpenHelper;

    public SquidDatabase(Context context) {
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
    }

    /** The database file name. */
    public abstract String getName();

    /** The tables created in the database. */
    protected abstract Table[] getTables();

    protected abstract int getVersion();

    /**
     * Moves the schema from oldVersion to newVersion. Returning false drops every table of getTables() and
     * creates them again empty.
     */
    protected abstract boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Indexes created with the tables; none by default. */
    protected Index[] getIndexes() {
        return null;
    }

    public Context getContext() {
        return mContext;
    }

    /** The open, writable database; opened (and created or upgraded) on first use. */
    public synchronized SQLiteDatabase getDatabase() {
        if (mOpenHelper == null) {
            mOpenHelper = new SQLiteOpenHelper(mContext, getName(), null, getVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // A false result here drops and recreates every table of getTables(), losing
                    // their rows. The squidb library instead raises a MigrationFailedException and
                    // passes it to onMigrationFailed, which rethrows it unless a subclass
                    // overrides it.
                    if (!SquidDatabase.this.onUpgrade(db, oldVersion, newVersion)) {
                        for (Table table : getTables()) {
                            db.execSQL("DROP TABLE IF EXISTS " + table.getName());
                        }
                        createTables(db);
                    }
                }
            };
        }
        return mOpenHelper.getWritableDatabase();
    }

    private void createTables(SQLiteDatabase db) {
        for (Table table : getTables()) {
            db.execSQL(table.getCreateTableSql());
        }
        Index[] indexes = getIndexes();
        if (indexes != null) {
            for (Index index : indexes) {
                db.execSQL(index.getCreateIndexSql());
            }
        }
    }

    /** The table of a model class, among getTables(). */
    protected Table getTable(Class<?> modelClass) {
        for (Table table : getTables()) {
            if (table.getModelClass() == modelClass) {
                return table;
            }
        }
        for (Table table : getTables()) {
            if (table.getModelClass().isAssignableFrom(modelClass)) {
                return table;
            }
        }
        throw new IllegalArgumentException("No table for " + modelClass + " in " + getName());
    }

    /** Inserts the model if it has no id yet, else writes the values set on it. */
    public boolean persist(TableModel item) {
        return item.isSaved() ? saveExisting(item) : createNew(item);
    }

    /** Inserts the model as a new row (defaults, then its values); on success it gets the new row's id. */
    public boolean createNew(TableModel item) {
        Table table = getTable(item.getClass());
        String idColumn = item.getIdProperty().getName();
        ContentValues row = item.getMergedValues();
        row.remove(idColumn);
        long id = getDatabase().insert(table.getName(), idColumn, row);
        if (id == -1) {
            return false;
        }
        item.markSaved();
        item.setId(id);
        return true;
    }

    /** Writes the values set on the model to its row; true if there was nothing to write. */
    public boolean saveExisting(TableModel item) {
        Table table = getTable(item.getClass());
        String idColumn = item.getIdProperty().getName();
        ContentValues changes = new ContentValues(item.getSetValues());
        changes.remove(idColumn);
        if (changes.size() == 0) {
            return true;
        }
        int updated = getDatabase().update(table.getName(), changes, idColumn + " = ?",
                new String[] { String.valueOf(item.getId()) });
        if (updated == 0) {
            return false;
        }
        item.markSaved();
        return true;
    }

    /** Deletes the row with this id; true if there was one. */
    public boolean delete(Class<? extends TableModel> modelClass, long id) {
        Table table = getTable(modelClass);
        return getDatabase().delete(table.getName(), table.getIdProperty().getName() + " = ?",
                new String[] { String.valueOf(id) }) > 0;
    }

    /** Deletes the rows that match (all rows when where is null); returns how many. */
    public int deleteWhere(Class<? extends TableModel> modelClass, Criterion where) {
        Table table = getTable(modelClass);
        if (where == null) {
            return getDatabase().delete(table.getName(), "1", null);
        }
        return getDatabase().delete(table.getName(), where.getSql(), where.getArgs());
    }

    /** The model with this id (with the given properties, or all of them), or null if there is none. */
    public <T extends TableModel> T fetch(Class<T> modelClass, long id, Property<?>... properties) {
        Table table = getTable(modelClass);
        Query query = Query.select(properties).from(table).where(table.getIdProperty().eq(id)).limit(1);
        SquidCursor<T> cursor = query(modelClass, query);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T model = modelClass.newInstance();
            model.readPropertiesFromCursor(cursor);
            return model;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Cannot create " + modelClass, e);
        } finally {
            cursor.close();
        }
    }

    /** Runs the query (from the model's table if it names none); the caller closes the cursor. */
    public <T extends AbstractModel> SquidCursor<T> query(Class<T> modelClass, Query query) {
        if (query.getTable() == null) {
            query.from(getTable(modelClass));
        }
        Cursor cursor = getDatabase().rawQuery(query.getSql(), query.getSqlArgs());
        return new SquidCursor<>(cursor, query.getFields());
    }

    /** How many rows of the model's table match (all rows when criterion is null). */
    public int count(Class<? extends AbstractModel> modelClass, Criterion criterion) {
        Table table = getTable(modelClass);
        String sql = "SELECT COUNT(*) FROM " + table.getName();
        String[] args = null;
        if (criterion != null) {
            sql += " WHERE " + criterion.getSql();
            args = criterion.getArgs();
        }
        return (int) DatabaseUtils.longForQuery(getDatabase(), sql, args);
    }
}
