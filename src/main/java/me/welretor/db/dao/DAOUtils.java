package me.welretor.db.dao;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL-building helpers shared by the provider and its DAOs.
 */
public class DAOUtils {

    private DAOUtils() {
    }

    /**
     * The projection as the column list of a SELECT: "a,b,c".
     */
    public static String getColumsfromProj(String[] projection) {
        final StringBuilder sBuilder = new StringBuilder();
        int size = projection.length;
        // Appends a comma after every column but the last: {"a","b","c"} gives "a,b,c". An empty
        // array gives "", and a null array throws.
        for (final String proj : projection) {
            sBuilder.append(proj);
            if (size != 1)
                sBuilder.append(",");
            size--;
        }
        return sBuilder.toString();
    }

    /**
     * count bind placeholders for an IN list: "?,?,?" (the values go in the selection arguments).
     */
    public static String makePlaceholders(int count) {
        // A count below 1 gives an empty string, so callers must deal with an empty IN list
        // themselves.
        if (count < 1) {
            return "";
        }
        // Exact capacity of 2 * count - 1 characters: a count of 3 gives the 5 characters "?,?,?".
        final StringBuilder sBuilder = new StringBuilder(count * 2 - 1);
        sBuilder.append("?");
        for (int i = 1; i < count; i++) {
            sBuilder.append(",?");
        }
        return sBuilder.toString();
    }

    /**
     * Reads every row of a squidb cursor into a model of the given class and closes the cursor.
     */
    static <T extends TableModel> List<T> readAll(SquidCursor<T> cursor, Class<T> modelClass) {
        List<T> models = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // The model class needs an accessible no-argument constructor. If it has none, the
                // failure is rethrown as IllegalStateException.
                T model = modelClass.newInstance();
                model.readPropertiesFromCursor(cursor);
                models.add(model);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + modelClass, e);
        } finally {
            // The cursor is closed even when reading or instantiation fails.
            cursor.close();
        }
        return models;
    }
}
