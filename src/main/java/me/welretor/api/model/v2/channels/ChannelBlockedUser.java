/*
 * Represents a user blocked in channels as one row of the blocked-user table. The user id is kept
 * in the inherited id field and the blocking time in the inherited updated field. Rows are read
 * back through the cursor constructor and written as a single insert built from getContentValues.
 */
package me.welretor.api.model.v2.channels;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

import me.welretor.db.tables.channnel.ChannelBlockUserTable;
import me.welretor.model.BaseModel;

public class ChannelBlockedUser extends BaseModel {
    


    public ChannelBlockedUser() {

    }

    public ChannelBlockedUser(String userId, Date blocking_time) {
        this.id = userId;
        this.updated = blocking_time;
    }

    /**
     * Expects the user id in column 1 and the block time as epoch milliseconds in column 2,
     * matching what getContentValues writes.
     */
    public ChannelBlockedUser(Cursor cursor) {
        this.id = cursor.getString(1);
        this.updated = new Date(cursor.getLong(2));
    }

    public String getUserId() {
        return id;
    }

    public void setUserId(String userId) {
        this.id = userId;
    }

    public Date getBlocking_time() {
        return updated;
    }

    public void setBlocking_time(Date blocking_time) {
        this.updated = blocking_time;
    }

    public ContentValues getContentValues() {

        ContentValues cv = new ContentValues();
        cv.put("user_id", id);
        // Stored as epoch milliseconds, so updated must be set before this is called.
        cv.put("block_time", updated.getTime());

        return cv;
    }

    @Override
    public String toString() {
        return "ChannelBlockedUser{" +
                "Id='" + id + '\'' +
                ", updated=" + updated +
                '}';
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... params) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(ChannelBlockUserTable.CONTENT_URI).withValues(getContentValues()).build());
        return batch;
    }
}
