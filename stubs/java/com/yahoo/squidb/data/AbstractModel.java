/*
 * Stand-in for the squidb 2.0 library (com.yahoo.squidb), which no registry serves. Written from the app's calls
 * (the pre-generated models in me.welretor.db.spec, their screens and DAOs). AbstractModel is the base of every
 * model: it keeps the values read from the database and the values set since in ContentValues, by column name,
 * falls back on the model's default values, copies itself, and travels in a Parcel.
 */
package com.yahoo.squidb.data;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.squidb.sql.Property;

import java.lang.reflect.Array;

public abstract class AbstractModel implements Parcelable, Cloneable {

    /** Values as last read from or written to the database. */
    protected ContentValues values = new ContentValues();

    /** Values set since then, not yet written. */
    protected ContentValues setValues = new ContentValues();

    /** Values a property has when neither read nor set. */
    public abstract ContentValues getDefaultValues();

    protected abstract Parcelable.Creator<? extends AbstractModel> getCreator();

    /**
     * The value of a property: the one set on this model, else the one read from the database, else the default;
     * null if there is none.
     */
    @SuppressWarnings("unchecked")
    public <TYPE> TYPE get(Property<TYPE> property) {
        String name = property.getName();
        if (setValues.containsKey(name)) {
            return (TYPE) setValues.get(name);
        }
        if (values.containsKey(name)) {
            return (TYPE) values.get(name);
        }
        ContentValues defaults = getDefaultValues();
        if (defaults != null && defaults.containsKey(name)) {
            return (TYPE) defaults.get(name);
        }
        // For a property that is neither set, read nor given a default, squidb throws
        // UnsupportedOperationException here, but this stub returns null.
        return null;
    }

    /** Sets a property's value; it is written by the next save. */
    public <TYPE> void set(Property<TYPE> property, TYPE value) {
        property.putValue(setValues, value);
    }

    /** Replaces this model's values with the cursor's current row, reading each of the cursor's fields by name. */
    public void readPropertiesFromCursor(SquidCursor<?> cursor) {
        values = new ContentValues();
        setValues = new ContentValues();
        for (Property<?> property : cursor.getFields()) {
            int column = cursor.getColumnIndex(property.getName());
            if (column >= 0) {
                property.putValue(values, property.readValue(cursor, column));
            }
        }
    }

    /** Sets the given properties from the ContentValues (those it holds), converted to each property's type. */
    public void readPropertiesFromContentValues(ContentValues source, Property<?>... properties) {
        for (Property<?> property : properties) {
            if (source.containsKey(property.getName())) {
                property.putValue(setValues, source.get(property.getName()));
            }
        }
    }

    /** Defaults, then the values read, then the values set: everything a new row is inserted with. */
    ContentValues getMergedValues() {
        ContentValues merged = new ContentValues();
        ContentValues defaults = getDefaultValues();
        if (defaults != null) {
            merged.putAll(defaults);
        }
        merged.putAll(values);
        merged.putAll(setValues);
        return merged;
    }

    ContentValues getSetValues() {
        return setValues;
    }

    /** After a write: the values set become the values read. */
    void markSaved() {
        values.putAll(setValues);
        setValues = new ContentValues();
    }

    @Override
    public AbstractModel clone() {
        try {
            AbstractModel copy = (AbstractModel) super.clone();
            copy.values = new ContentValues(values);
            copy.setValues = new ContentValues(setValues);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(values, flags);
        dest.writeParcelable(setValues, flags);
    }

    /** Parcelable.Creator that makes a model of the given class from a Parcel written by writeToParcel. */
    public static class ModelCreator<TYPE extends AbstractModel> implements Parcelable.Creator<TYPE> {

        private final Class<TYPE> mModelClass;

        public ModelCreator(Class<TYPE> modelClass) {
            mModelClass = modelClass;
        }

        @Override
        public TYPE createFromParcel(Parcel source) {
            TYPE model;
            try {
                model = mModelClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Cannot create " + mModelClass, e);
            }
            ContentValues read = source.readParcelable(ContentValues.class.getClassLoader());
            ContentValues set = source.readParcelable(ContentValues.class.getClassLoader());
            model.values = read != null ? read : new ContentValues();
            model.setValues = set != null ? set : new ContentValues();
            return model;
        }

        @SuppressWarnings("unchecked")
        @Override
        public TYPE[] newArray(int size) {
            return (TYPE[]) Array.newInstance(mModelClass, size);
        }
    }
}
