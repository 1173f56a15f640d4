/*
 * Target of a feed activity, such as a user or an item, kept in flat columns of the activity
 * table. It is filled from a Cursor by column position or through setters, and isUser and isItem
 * classify it by its dataType string.
 */
package me.welretor.model.activityfeed;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ActivityTarget implements Serializable {

	private static final long serialVersionUID = 1L;

	//dataType strings in Activity target object
	public static final String TARGET_TYPE_USER = "user";
	public static final String TARGET_TYPE_ITEM = "item";
	
	private String description;
	private String id;
	private String imageUrl;
	private String name;
	private String dataType;
	private String fact;
	private String factType;
	private String itemType;

	public ActivityTarget() {}

	/**
	 * Reads positions 10 to 17 in field order, description through itemType; ActivityFeedItem
	 * calls it only when target_id is non-blank, and these positions must match the target_
	 * columns it writes.
	 */
	public ActivityTarget(Cursor c) {
		description = c.getString(10);
		id = c.getString(11);
		imageUrl = c.getString(12);
		name = c.getString(13);
		dataType = c.getString(14);
		fact = c.getString(15);
		factType = c.getString(16);
		itemType = c.getString(17);
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public String getFact() {
		return fact;
	}
	public void setFact(String fact) {
		this.fact = fact;
	}
	public String getFactType() {
		return factType;
	}
	public void setFactType(String factType) {
		this.factType = factType;
	}
	public String getItemType() {
		return itemType;
	}
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	
	/**
	 * Compares dataType case-insensitively under Locale.US, so "User" matches while a null or
	 * blank dataType gives false; isItem does the same with "item".
	 */
	public boolean isUser() {
		return StringUtils.isNotBlank(dataType) && dataType.toLowerCase(Locale.US).equals(TARGET_TYPE_USER);
	}
	
	public boolean isItem() {
		return StringUtils.isNotBlank(dataType) && dataType.toLowerCase(Locale.US).equals(TARGET_TYPE_ITEM);
	}
}
