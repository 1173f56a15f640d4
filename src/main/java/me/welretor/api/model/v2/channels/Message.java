/*
 * Holds one chat message of a room and moves it between three forms: a cursor row of the message
 * table, ContentValues for a single insert, and JSON through a caller-supplied Gson. The status
 * field is transient, so Gson skips it, and it is neither read from nor written to the table, so
 * it is lost on both round trips.
 */
package me.welretor.api.model.v2.channels;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.model.BaseModel;

public class Message extends BaseModel {

	private int index;
	private int room_id;
	private String userId;
	private String type;
	private Data data;
	private Date created;
	private transient int status;

	public Message() {

	}

	public Message(int index, int room_id, String userId, String type,
                   Data data, Date created, int status) {
		this.index = index;
		this.room_id = room_id;
		this.userId = userId;
		this.type = type;
		this.data = data;
		this.created = created;
		this.status = status;
	}

	/**
	 * Reads columns 1 to 6, with column 5 as epoch milliseconds; only the body of data is
	 * restored, and status stays 0.
	 */
	public Message(Cursor cursor) {
		this.room_id = cursor.getInt(1);
		this.type = cursor.getString(3);
		this.index = cursor.getInt(2);
		this.userId = cursor.getString(4);
		this.created = new Date(cursor.getLong(5));

		data = new Data();
		data.setBody(cursor.getString(6));
	}

	/**
	 * The explicit TypeToken makes Gson serialize by the declared Message type; the resulting text
	 * can be fed back to createMessage.
	 */
	public static String createMessageJson(Message message, Gson gson){
		Type mType = new TypeToken<Message>() {
		}.getType();
		String messagestring = gson.toJson(message, mType);
		return messagestring;
	}

	/**
	 * Gson reads the JSON text null as a null Message, so callers must handle a null result.
	 */
	public static Message createMessage(String messageString,Gson gson){
		Type mType = new TypeToken<Message>() {
		}.getType();
		return gson.fromJson(messageString,mType);
	}

	public int getRoom_id() {
		return this.room_id;
	}

	public void setRoom_id(int room_id) {
		this.room_id = room_id;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Data getData() {
		return this.data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * Requires data and created to be non-null; created is stored as epoch milliseconds and only
	 * the body of data is kept, matching what the cursor constructor reads back.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();

		cv.put("room_id", room_id);
		cv.put("type", type);
		cv.put("message_index", index);
		cv.put("user_id", userId);
		cv.put("data", data.getBody());
		cv.put("created", created.getTime());

		return cv;
	}

	@Override
	public String toString() {
		return "Message{" +
                "index=" + index +
                ", room_id=" + room_id +
                ", userId=" + userId +
                ", type='" + type + '\'' +
                ", data=" + data +
                ", created=" + created +
                ", status=" + status +
                '}';
	}

    /**
     * params is not read; the batch always holds exactly one insert into the message table.
     */
    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... params) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(MessageTable.CONTENT_URI).withValues(getContentValues()).build());
        return batch;
    }
}
