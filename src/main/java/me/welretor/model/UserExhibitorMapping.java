/*
 * Links one user to one item through a mapping row. It can turn itself into ContentValues for that
 * row and compares instances by value. equals and hashCode both use the inherited id, updated and
 * disabled state together with the item and user ids.
 */
package me.welretor.model;

import android.content.ContentValues;

public class UserExhibitorMapping extends BaseModel{

	private static final long serialVersionUID = 1L;
	private String itemId;
	private String userId;

	/**
	 * The inherited id becomes the mapping_id column, next to the item and user ids. The updated
	 * time and disabled flag are not written.
	 */
	public ContentValues getContentValuesForUserExhibitorMapping() {
		ContentValues cv = new ContentValues();
		cv.put("mapping_id", id);
		cv.put("item_id", itemId);
		cv.put("user_id", userId);
		
		return cv;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Uses instanceof, so an instance of a subclass can compare equal. Each field is compared
	 * null-safely: two nulls match, while a null and a non-null value do not.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o instanceof UserExhibitorMapping) {
			UserExhibitorMapping that = (UserExhibitorMapping) o;
			if (this.isDisabled() != that.isDisabled())
				return false;
			if (this.id != null ? !this.id.equals(that.id) : that.id != null)
				return false;
			if (this.updated != null ? !this.updated.equals(that.updated) : that.updated != null)
				return false;
			if (this.itemId != null ? !this.itemId.equals(that.itemId) : that.itemId != null)
				return false;
			if (this.userId != null ? !this.userId.equals(that.userId) : that.userId != null)
				return false;
			
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "UserExhibitorMappingTable{" + "itemId='" + itemId + '\'' + ", userId='" +
				userId + '\'' + '}';
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (id != null ? id.hashCode() : 0);
		result = 31 * result + (updated != null ? updated.hashCode(): 0);
		result = 31 * result + (itemId != null ? itemId.hashCode(): 0);
		result = 31 * result + (userId != null ? userId.hashCode(): 0);
		result = 31 * result + (isDisabled() ? 1 : 0);
		return result;
	}
}
