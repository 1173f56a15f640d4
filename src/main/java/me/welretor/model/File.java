/*
 * Represents one file entry in a list, with a name, URL, display order and owning list id. It is
 * built from a database cursor row and written back through makeContentValues. The constructor and
 * makeContentValues must agree with the table layout, one by column position and the other by
 * column name.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

public class File extends BaseModel {
    private static final long serialVersionUID = 3859690733186869833L;

    private String name;
    private String url;
    private int displayOrder;
    private String listId;

    /**
     * Reads columns by fixed position 1 through 5 and skips column 0. The cursor must already be
     * on a row, and its projection must list id, name, url, display order and list id in exactly
     * that order.
     */
    public File(Cursor cur){
        this.id=cur.getString(1);
        this.name=cur.getString(2);
        this.url=cur.getString(3);
        this.displayOrder=cur.getInt(4);
        this.listId=cur.getString(5);
    }
    
    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }
    
    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }
    
    /**
     * The keys must match the table's column names exactly. displayOrder is stored as an integer,
     * and null strings are stored as null values.
     */
    public ContentValues makeContentValues(){
        final ContentValues cv = new ContentValues();
        cv.put("file_id", this.getId());
        cv.put("file_name",this.name);
        cv.put("file_url",this.url);
        cv.put("file_list_id",this.listId);
        cv.put("file_display_order",this.displayOrder);
        return cv;
    }
    
    @Override
    public String toString() {
        // Besides this class's fields, it prints the inherited id, _class and updated values.
        return "File [listId=" + listId + ", name=" + name + ", url=" + url
                + ", displayOrder=" + displayOrder + ", id=" + id + ", _class="
                + _class + ", updated=" + updated + "]";
    }
}
