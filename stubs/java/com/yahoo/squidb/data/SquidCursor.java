/*
 * Stand-in for the squidb 2.0 library (com.yahoo.squidb), which no registry serves. Written from the app's calls
 * (the pre-generated models in me.welretor.db.spec, their screens and DAOs). A SquidCursor is a database cursor
 * that knows which model properties its columns hold, so that a model can read its current row.
 */
package com.yahoo.squidb.data;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.yahoo.squidb.sql.Property;

public class SquidCursor<TYPE extends AbstractModel> extends CursorWrapper {

    private final Property<?>[] mFields;

    public SquidCursor(Cursor cursor, Property<?>[] fields) {
        super(cursor);
        mFields = fields;
    }

    /** The properties that were selected into this cursor. */
    public Property<?>[] getFields() {
        return mFields;
    }
}
