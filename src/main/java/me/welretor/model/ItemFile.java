/*
 * Describes a file attached to an item, built either empty or from a database cursor row and
 * turned back into ContentValues for storage. The download id and downloaded flag are read from
 * the cursor but never written back by makeContentValues.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class ItemFile extends BaseModel implements Serializable {

	private static final long	serialVersionUID	= -5134729260538091524L;

	
	private int displayOrder;
	private String name;
	private String itemId;
	private String url;
	
	/**
	 * Transient, so these two fields are left out of Java serialization and, by Gson's default,
	 * out of JSON.
	 */
	public transient long downloadId;
	public transient boolean isDownloaded;

	public ItemFile() {
	}
	
	/**
	 * Reads fixed column positions 1 to 7, so the query must list id, name, url, display order,
	 * item id, download id and downloaded flag in that order; column 0 is not read. The downloaded
	 * flag is true only when its column holds exactly 1.
	 */
	public ItemFile(Cursor cursor) {
		this.id = cursor.getString(1);
		this.name = cursor.getString(2);
		this.url = cursor.getString(3);
		this.displayOrder = cursor.getInt(4);
		this.itemId = cursor.getString(5);
		this.downloadId = cursor.getLong(6);
		this.isDownloaded = cursor.getInt(7) == 1;
	}

	/**
	 * @return the displayOrder
	 */
	public int getDisplayOrder() {
		return displayOrder;
	}

	/**
	 * @param displayOrder
	 *            the displayOrder to set
	 */
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the itemId
	 */
	public String getItemId() {
		return itemId;
	}

	/**
	 * @param itemId
	 *            the itemId to set
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Omits the download id and downloaded flag, so an update built from these values leaves those
	 * columns as they are.
	 */
	public ContentValues makeContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("item_file_id", this.getId());
		cv.put("item_file_name", this.name);
		cv.put("item_file_url", this.url);
		cv.put("item_file_item_id", this.itemId);
		cv.put("item_file_display_order", this.displayOrder);
		return cv;

	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ItemFiles [");
		builder.append("itemId=" + itemId);
		builder.append(", name=" + name);
		builder.append(", url=" + url);
		builder.append(", displayOrder=" + displayOrder);
		builder.append("]");
		return builder.toString();
	}


}
