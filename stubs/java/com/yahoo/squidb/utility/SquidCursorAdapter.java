/*
 * Stand-in for the squidb 2.0 library (com.yahoo.squidb), which no registry serves. Written from the app's calls
 * (the pre-generated models in me.welretor.db.spec, their screens and DAOs). A ListView adapter over a SquidCursor:
 * each item is a model (a copy of the model given to the constructor) read from the cursor's row; subclasses make
 * the views.
 */
package com.yahoo.squidb.utility;

import android.widget.BaseAdapter;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;

public abstract class SquidCursorAdapter<T extends AbstractModel> extends BaseAdapter {

    private final T mModel;
    private SquidCursor<T> mCursor;

    /** @param model an instance of the model class, copied for each item */
    public SquidCursorAdapter(T model) {
        mModel = model;
    }

    public SquidCursor<T> getCursor() {
        return mCursor;
    }

    /** Shows the new cursor (null: nothing) and returns the old one, which is not closed. */
    public SquidCursor<T> swapCursor(SquidCursor<T> newCursor) {
        SquidCursor<T> old = mCursor;
        if (newCursor == old) {
            return old;
        }
        mCursor = newCursor;
        if (newCursor != null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
        return old;
    }

    @Override
    public int getCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    /** A new model holding the row at this position, or null if there is no such row. */
    @SuppressWarnings("unchecked")
    @Override
    public T getItem(int position) {
        if (mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(position)) {
            return null;
        }
        T item = (T) mModel.clone();
        item.readPropertiesFromCursor(mCursor);
        return item;
    }

    /** The row id of a table model, else the position. */
    @Override
    public long getItemId(int position) {
        T item = getItem(position);
        if (item instanceof TableModel) {
            return ((TableModel) item).getId();
        }
        return position;
    }
}
