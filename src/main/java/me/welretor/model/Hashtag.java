package me.welretor.model;

import android.content.ContentValues;

/**
 * A hashtag used in posts, with the number of times it was used. Cached in the hashtag table.
 */
public class Hashtag extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;
    private int count;

    /**
     * The row of the hashtag table; only name and count are written, not the inherited id.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("count", count);
        return cv;
    }

    @Override
    public String toString() {
        return "Hashtag{" +
                "name='" + name + '\'' +
                ", count=" + count +
                '}';
    }
}
