/*
 * Represents one queued user action that is waiting to be synced. It loads from a cursor by column
 * name and writes back through ContentValues. The action type is stored as its enum ordinal. The
 * synced flag is never read from or written to those rows, so it lives only in memory.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

public class UserSyncAction {
	private UserAction type;
	private String actionId;
	private String mappingId;
	private String metadata;
	private boolean isSynced;
	private boolean isWaitlisted;

	public UserSyncAction() {
	}

	/**
	 * Looks up each column by name, so the column order of the query does not matter. An ordinal
	 * outside the UserAction range throws ArrayIndexOutOfBoundsException. Reordering the enum
	 * would also change the meaning of rows already stored.
	 */
	public UserSyncAction(Cursor cursor) {
		int typeInt = cursor.getInt(cursor
				.getColumnIndex("type"));
		type = UserAction.values()[typeInt];
		actionId = cursor.getString(cursor
				.getColumnIndex("action_id"));
		mappingId = cursor.getString(cursor
				.getColumnIndex("mapping_id"));
		metadata = cursor.getString(cursor
				.getColumnIndex("metadata"));
		// A NULL is_waitlisted reads as false, and so does any stored value other than 1.
		if (cursor.isNull(cursor.getColumnIndex("is_waitlisted")))
			isWaitlisted = false;
		else
		isWaitlisted = cursor.getInt(cursor
				.getColumnIndex("is_waitlisted")) == 1;
	}

	public UserAction getType() {
		return type;
	}

	public void setType(UserAction type) {
		this.type = type;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getMappingId() {
		return mappingId;
	}

	public void setMappingId(String mappingId) {
		this.mappingId = mappingId;
	}

	public String getMetadata() {
		return metadata;
	}

	public void setMetadata(String metedata) {
		this.metadata = metedata;
	}

	public boolean isSynced() {
		return isSynced;
	}

	public void setSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}

	public boolean getIsWaitlisted() {
		return isWaitlisted;
	}

	/**
	 * Takes a boxed Boolean, so a null argument throws NullPointerException when it is unboxed.
	 */
	public void setIsWaitlisted(Boolean isWaitlisted) {
		this.isWaitlisted = isWaitlisted;
	}

	/**
	 * A null type throws NullPointerException at ordinal(). Because isSynced is left out, a row
	 * read back through the cursor constructor always starts unsynced.
	 */
	public ContentValues getContentValues() {
		final ContentValues cv = new ContentValues();

		cv.put("action_id", actionId);
		cv.put("mapping_id", mappingId);
		cv.put("metadata", metadata);
		cv.put("type", type.ordinal());
		cv.put("is_waitlisted", isWaitlisted);
		return cv;
	}

	@Override
	public String toString() {
		return "UserSyncAction{" + "type=" + type + ", actionId='"
				+ actionId + '\'' + ", mappingId='" + mappingId + '\''
				+ ", metadata='" + metadata + '\'' + ", isWaitlisted="
				+ isWaitlisted + ", isSynced=" + isSynced + '}';
	}
}
