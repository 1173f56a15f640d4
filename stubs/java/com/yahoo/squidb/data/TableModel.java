/*
 * Stand-in for the squidb 2.0 library (com.yahoo.squidb), which no registry serves. Written from the app's calls
 * (the pre-generated models in me.welretor.db.spec, their screens and DAOs). A TableModel is a model stored in a
 * table with an integer row id; a model with no id has not been saved yet.
 */
package com.yahoo.squidb.data;

import com.yahoo.squidb.sql.Property.LongProperty;

public abstract class TableModel extends AbstractModel {

    /** The id of a model that is not in the database. */
    public static final long NO_ID = 0;

    public TableModel() {
    }

    public abstract LongProperty getIdProperty();

    public long getId() {
        Long id = get(getIdProperty());
        return id == null ? NO_ID : id;
    }

    /** Sets the row id this model is stored under (NO_ID: not stored). */
    public TableModel setId(long id) {
        String name = getIdProperty().getName();
        setValues.remove(name);
        if (id == NO_ID) {
            values.remove(name);
        } else {
            values.put(name, id);
        }
        return this;
    }

    public boolean isSaved() {
        return getId() != NO_ID;
    }
}
