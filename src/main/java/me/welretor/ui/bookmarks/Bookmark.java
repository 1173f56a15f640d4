package me.welretor.ui.bookmarks;

import android.database.Cursor;

/**
 * One row of the bookmarks list: a bookmarked item (exhibitor, speaker...) read from a {@link BookmarksQuery} cursor.
 */
public class Bookmark {

    private final String mId;
    private final String mName;
    private final String mSummary;
    private final String mImageUrl;

    public Bookmark(Cursor cursor) {
        // Indexes are BookmarksQuery constants, so the cursor must use its PROJECTION in that
        // order.
        mId = cursor.getString(BookmarksQuery.ID);
        mName = cursor.getString(BookmarksQuery.NAME);
        mSummary = cursor.getString(BookmarksQuery.SUMMARY);
        mImageUrl = cursor.getString(BookmarksQuery.IMAGE_URL);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * The bookmarked items (item/ids/*, items joined with their list). The list opens a row by its item id (column 1)
     * and groups the rows by the name of their list (column 8).
     */
    public interface BookmarksQuery {
        /**
         * Entry order must match the index constants below. Columns are table-qualified because
         * items and list both have a name column.
         */
        String[] PROJECTION = {
                "items._id",
                "items.id",
                "items.name",
                "items.summary",
                "items.image_url",
                "items.list_id",
                "items.user_fav",
                "items.display_order",
                "list.name AS list_name"
        };

        /**
         * Each value is a position in PROJECTION. Moving a column means changing its constant too.
         */
        int _ID = 0;
        int ID = 1;
        int NAME = 2;
        int SUMMARY = 3;
        int IMAGE_URL = 4;
        int LIST_ID = 5;
        int USER_FAV = 6;
        int DISPLAY_ORDER = 7;
        int LIST_NAME = 8;
    }
}
