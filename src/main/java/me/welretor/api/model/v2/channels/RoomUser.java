/*
 * Maps one user to one room as a row of the room-user table, read from a cursor and written as a
 * single insert. The deleted flag is read from column 3 and exposed as an int, but
 * getContentValues writes only the room and user ids, so inserts never carry it.
 */
package me.welretor.api.model.v2.channels;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import me.welretor.db.tables.channnel.RoomUserTable;
import me.welretor.model.BaseModel;

/**
 * Entity used to map users to rooms. Shows which users are in which rooms
 *
 */
public class RoomUser extends BaseModel {
	private int roomId;
	private String userId;
	private int isDeleted;

	public RoomUser() {
	}

	public RoomUser(int roomId, String userId) {
		this.userId = userId;
		this.roomId = roomId;
	}

	/**
	 * Expects the room id as an int in column 1, the user id in column 2 and the deleted flag in
	 * column 3.
	 */
	public RoomUser(Cursor cursor) {
		this.roomId = cursor.getInt(1);
		this.userId = cursor.getString(2);
		this.isDeleted = cursor.getInt(3);
	}

	public int isDeleted() {
		return isDeleted;
	}

	public void setDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("room_id", roomId);
		cv.put("user_id", userId);

		return cv;
	}

	@Override
	public String toString() {
		return "RoomUser{" +
                "roomId=" + roomId +
                ", userId=" + userId +
                ", isDeleted=" + isDeleted +
                '}';
	}

    /**
     * params is not read; the batch always holds one insert into the room-user table.
     */
    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... params) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(RoomUserTable.CONTENT_URI).withValues(getContentValues()).build());
        return batch;
    }
}
