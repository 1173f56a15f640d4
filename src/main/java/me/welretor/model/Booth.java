/*
 * Carries a venue booth between its Gson form and a row of the booth table, and turns it into a
 * one-operation provider batch. That batch is an insert with every column while the booth is
 * enabled, and a delete when the dump marks it disabled. The rectangle's position and size stay
 * strings end to end and are stored as given, without parsing.
 */
package me.welretor.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import java.util.ArrayList;

import me.welretor.db.tables.BoothTable;

/**
 * A booth on a venue map level: its name (matched with the items' booth identifier) and its
 * rectangle on the map. Cached in the booth table.
 */
public class Booth extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;
    private String left;
    private String top;
    private String width;
    private String height;
    private String levelId;

    /**
     * The id column holds the server id, and level_id ties the row to its map level.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("booth_name", name);
        cv.put("left", left);
        cv.put("top", top);
        cv.put("width", width);
        cv.put("height", height);
        cv.put("level_id", levelId);
        return cv;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        // The branch order is the reverse of BeaconMessage's, but the outcome is the same: an
        // insert when enabled and a delete when disabled.
        if (!isDisabled()) {
            batch.add(ContentProviderOperation.newInsert(BoothTable.buildBoothById(getId()))
                    .withValues(getContentValues()).build());
        } else {
            batch.add(ContentProviderOperation.newDelete(BoothTable.buildBoothById(getId())).build());
        }
        return batch;
    }

    @Override
    public String toString() {
        // Leaves out the rectangle.
        return "Booth{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", levelId='" + levelId + '\'' +
                '}';
    }
}
