/*
 * Describes a named user group, loaded from a cursor row. It can build ContentValues for the group
 * row or for a user-to-group membership row. The checked flag is held only in memory.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

public class UserGroup extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String name;
	private boolean checked;

	public UserGroup() {
	}

	/**
	 * Reads the row the cursor is positioned on, taking the id from column 1 and the name from
	 * column 2. The caller must move the cursor to a row first.
	 */
	public UserGroup(Cursor cursor) {
		name = cursor.getString(2);
		setId(cursor.getString(1));
	}

	/**
	 * Builds a membership row that links the given user to the given group. It is static because
	 * it needs no group state.
	 */
	public static ContentValues getContentValues(String userId, String groupId) {
		ContentValues cv = new ContentValues();
		cv.put("group_id", groupId);
		cv.put("group_user_id", userId);
		return cv;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	/**
	 * Only the id and name are written, so the checked flag is never persisted.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("group_id", getId());
		cv.put("group_name", name);
		return cv;
	}
}
