package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

/**
 * An achievement badge of the event (data dump), cached in the badges table. Not the same as
 * activityfeed.Badge, the marker of a badge award in the activity feed.
 */
public class Badge extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String imageUrl;
    private String disabledImageUrl;
    private int displayOrder;
    private Date created;

    /** Whether the current user has earned the badge; set by the screens that list badges. */
    public boolean isAcquired;

    public Badge() {
    }

    /** A badge from a row of the badges table. */
    public Badge(Cursor cursor) {
        // Columns missing from the cursor read as null or 0 rather than throwing.
        this.id = cursorString(cursor, "badge_id");
        this.name = cursorString(cursor, "name");
        this.description = cursorString(cursor, "badge_description");
        this.imageUrl = cursorString(cursor, "badge_image_url");
        this.disabledImageUrl = cursorString(cursor, "badge_disabled_image_url");
        this.displayOrder = cursorInt(cursor, "badges_display_order");
        // A stored 0 reads back as no date.
        this.created = cursorDate(cursor, "badges_created");
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // isAcquired is not written to the row, so a badge read from a cursor always has it false.
        cv.put("badge_id", id);
        cv.put("name", name);
        cv.put("badge_description", description);
        cv.put("badge_image_url", imageUrl);
        cv.put("badge_disabled_image_url", disabledImageUrl);
        cv.put("badges_display_order", displayOrder);
        // A null date is stored as 0, which cursorDate turns back into null.
        cv.put("badges_created", created != null ? created.getTime() : 0L);
        return cv;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDisabledImageUrl() {
        return disabledImageUrl;
    }

    @Override
    public String toString() {
        return "Badge{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", displayOrder=" + displayOrder +
                ", isAcquired=" + isAcquired +
                '}';
    }
}
