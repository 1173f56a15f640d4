package me.welretor.model;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import me.welretor.events.ApiSyncStatus;

/**
 * Base of the app's Gson models: the server id, the last modification time and the disabled flag
 * (a disabled object in a data dump means "delete the cached row").
 */
public abstract class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is the server id; equals and hashCode depend on it alone.
     */
    protected String id;
    protected Date updated;
    protected String _class;
    private boolean isDisabled;
    protected ApiSyncStatus syncState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean disabled) {
        this.isDisabled = disabled;
    }

    /**
     * The provider operations that store (or, when disabled, delete) this object. Models kept in the
     * content provider override it; the default stores nothing.
     */
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
        // A new list is returned on each call, so callers may append to it.
        return new ArrayList<>();
    }

    /**
     * This base keeps one state and ignores the context and the action type.
     */
    public ApiSyncStatus getSyncState(Context context, UserAction type) {
        return syncState;
    }

    public void updateSyncState(Context context, ApiSyncStatus syncState, UserAction type) {
        this.syncState = syncState;
    }

    /** Two models are the same object when they are of the same class and carry the same server id. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so different subclasses with the same id are
        // never equal. This keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseModel other = (BaseModel) o;
        // Two models without an id are equal only when they are the same instance.
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Models with equal ids hash alike, matching equals; all models without an id hash to 0.
        return id != null ? id.hashCode() : 0;
    }

    protected static String cursorString(Cursor cursor, String column) {
        // getColumnIndex gives -1 for a column not in the projection. A default is returned then,
        // so partial projections are fine.
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    protected static int cursorInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A null or missing column reads as 0, the same as a stored 0.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    protected static long cursorLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    protected static boolean cursorBoolean(Cursor cursor, String column) {
        // Any non-zero value is true.
        return cursorInt(cursor, column) != 0;
    }

    /** A date column holds epoch milliseconds; 0 or null means no date. */
    protected static Date cursorDate(Cursor cursor, String column) {
        long time = cursorLong(cursor, column);
        // The epoch instant itself cannot be kept, since 0 is read as no date.
        return time == 0L ? null : new Date(time);
    }

    /**
     * Orders models by their modification time, oldest first (no time sorts first), so that the last
     * element of a sorted list is the most recently modified one.
     */
    public static class TimingsComparator implements Comparator<BaseModel> {
        @Override
        public int compare(BaseModel lhs, BaseModel rhs) {
            Date left = lhs.getUpdated();
            Date right = rhs.getUpdated();
            if (left == null) {
                // Two models without a time compare equal, so a stable sort keeps their order.
                return right == null ? 0 : -1;
            }
            if (right == null) {
                return 1;
            }
            return left.compareTo(right);
        }
    }
}
