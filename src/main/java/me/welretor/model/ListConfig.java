package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

public class ListConfig extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String name;
    private String description;
    private ListType type;
    private ListSortOrder sort;
    private String listGroupId;
    private boolean isHidden;

    public ListConfig()
    {

    }

    public ListConfig(Cursor cursor)
    {
        this.id= cursor.getString(1);
        this.name=cursor.getString(2);
        this.description=cursor.getString(3);
        // type and sort are stored as enum ordinals, so a stored value outside the enum's range
        // throws ArrayIndexOutOfBoundsException here. Reordering either enum changes the meaning
        // of stored rows.
        this.type=ListType.values()[cursor.getInt(4)];
        this.sort=ListSortOrder.values()[cursor.getInt(5)];
        // group_id is looked up by name while the other columns are read by position; column 6 is
        // not read positionally.
        this.listGroupId=cursor.getString(cursor.getColumnIndex("group_id"));
        // Only a stored 1 counts as hidden.
        this.isHidden=(cursor.getInt(7) == 1);
    }
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return the type
	 */
	public ListType getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(ListType type) {
		this.type = type;
	}
	/**
	 * @return the sort
	 */
	public ListSortOrder getSort() {
		return sort;
	}
	/**
	 * @param sort the sort to set
	 */
	public void setSort(ListSortOrder sort) {
		this.sort = sort;
	}
	/**
	 * @return the listGroupId
	 */
	public String getListGroupId() {
		return listGroupId;
	}
	/**
	 * @param listGroupId the listGroupId to set
	 */
	public void setListGroupId(String listGroupId) {
		this.listGroupId = listGroupId;
	}
	
	public ContentValues getContentValues()
	{
		ContentValues cv = new ContentValues();
		
		cv.put("list_id",
				this.getId());
		cv.put("name",
				this.name);
		cv.put("description",
				this.description);
		// type and sort must be non-null, since their ordinals are read; the cursor constructor
		// maps these ordinals back.
		cv.put("type",
				this.type.ordinal());
		cv.put("sort",
				this.sort.ordinal());
		cv.put("group_id",
				this.listGroupId);
		cv.put("is_hidden",
				this.isHidden);
		
		
		return cv;
	}
}
