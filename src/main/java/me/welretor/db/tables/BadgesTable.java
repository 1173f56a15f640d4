/*
 * Defines the badges SQLite table and the content URIs that address it; createTable and dropTable
 * build and remove the table. The table is named by the literal badges, while the URIs use the
 * badge segment from PATH_BADGE.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.R;

public class BadgesTable extends BaseDatabaseTable {
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BADGE).build();
    public static final String CONTENT_TYPE = resources.getString(R.string.provider_badge_mimeType_dir);
    /**
     * Orders by badges_display_order ascending rather than by name.
     */
    public static final String DEFAULT_SORT_ALPHA = BadgesColumns.DISPLAY_ORDER + " ASC";

    public static Uri buildByIdUri(String badgeId) { return CONTENT_URI.buildUpon().appendPath(badgeId).build();}

    public interface BadgesColumns {
        String BADGE_ID= "badge_id";
        String DISPLAY_ORDER= "badges_display_order";
        String CREATED= "badges_created";
        String NAME= "name";
        String DESCRIPTION= "badge_description";
        String IMAGE_URL = "badge_image_url";
        String DISABLED_IMAGE_URL = "badge_disabled_image_url";
    }

    public static void createTable(SQLiteDatabase db) {
        // badge_id is unique with ON CONFLICT REPLACE and defaults to 0. A new row for an existing
        // badge id replaces the old one, and rows inserted without a badge id all share 0 and
        // replace one another.
        db.execSQL("CREATE TABLE badges ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + BadgesColumns.BADGE_ID + " INTEGER DEFAULT 0,"
                + BadgesColumns.NAME + " TEXT,"
                + BadgesColumns.DESCRIPTION + " TEXT,"
                + BadgesColumns.DISPLAY_ORDER + " INTEGER DEFAULT 0,"
                + BadgesColumns.CREATED + " INTEGER DEFAULT 0,"
                + BadgesColumns.IMAGE_URL + " TEXT,"
                + BadgesColumns.DISABLED_IMAGE_URL + " TEXT,"

                + "UNIQUE (" + BadgesColumns.BADGE_ID + ") ON CONFLICT REPLACE)");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS badges");
    }
}
