/*
 * Stand-in for the squidb 2.0 library (com.yahoo.squidb), which no registry serves. Written from the app's calls
 * (the pre-generated models in me.welretor.db.spec, their screens and DAOs); it builds plain SQL for Android's
 * SQLite. This is the base of anything a query can select from.
 */
package com.yahoo.squidb.sql;

import com.yahoo.squidb.data.AbstractModel;

public abstract class SqlTable<T extends AbstractModel> {

    private final Class<? extends T> mModelClass;
    private final Property<?>[] mProperties;
    private final String mName;

    /**
     * @param properties kept by reference: the generated models fill the array after building the table
     */
    protected SqlTable(Class<? extends T> modelClass, Property<?>[] properties, String name) {
        mModelClass = modelClass;
        mProperties = properties;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public Class<? extends T> getModelClass() {
        return mModelClass;
    }

    public Property<?>[] getProperties() {
        return mProperties;
    }
}
