package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import me.welretor.db.tables.PhotoFeedTable;

import org.apache.commons.lang3.StringUtils;

/**
 * The photos posted in the activity feed.
 */
public class PhotoFeedDao {

    /** photo_feed: every photo, newest first unless sorted. */
    protected Cursor getPhotoFeed(String[] projection, String sortOrder, SQLiteDatabase db) {
        // Duplicate rows are dropped. A null or whitespace-only sort order falls back to newest
        // first.
        return db.query(true, "photo_feed", projection, null, null, null, null,
                StringUtils.isBlank(sortOrder) ? PhotoFeedTable.DEFAULT_SORT_CREATED : sortOrder, null);
    }
}
