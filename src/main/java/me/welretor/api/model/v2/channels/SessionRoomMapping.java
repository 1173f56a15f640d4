/*
 * Links an item id to a room id as one row of the session-room mapping table, read from a cursor
 * and written back as a single insert; both ids are strings.
 */
package me.welretor.api.model.v2.channels;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import me.welretor.db.tables.channnel.SessionRoomMappingTable;
import me.welretor.model.BaseModel;

public class SessionRoomMapping extends BaseModel {
	private String roomId;
	private String itemId;

	public SessionRoomMapping() {

	}

	public SessionRoomMapping(String roomId, String itemId) {
		this.roomId = roomId;
		this.itemId = itemId;
	}

	/**
	 * Column 1 holds the item id and column 2 the room id, the reverse of the two-argument
	 * constructor, which takes roomId first.
	 */
	public SessionRoomMapping(Cursor cursor) {
		this.itemId = cursor.getString(1);
		this.roomId = cursor.getString(2);
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("item_id", this.itemId);
		cv.put("room_id", this.roomId);

		return cv;
	}

	@Override
	public String toString() {
		return "SessionRoomMapping{" +
                "roomId='" + roomId + '\'' +
                ", itemId='" + itemId + '\'' +
                '}';
	}

    /**
     * params is not read; the batch holds one insert built from both ids.
     */
    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... params) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(SessionRoomMappingTable.CONTENT_URI).withValues(getContentValues()).build());
        return batch;
    }
}
