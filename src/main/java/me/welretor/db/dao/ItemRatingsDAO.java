package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.apache.commons.lang3.StringUtils;

/**
 * Ratings (reviews) of items, each with its item and its author.
 */
public class ItemRatingsDAO {

    /** item_ratings: every rating. */
    protected Cursor getItemRatings(String[] projection, String sortOrder, SQLiteDatabase db) {
        // Every rating, with no filter and no arguments.
        return query(db, projection, null, null, sortOrder);
    }

    /** item_ratings/item/*: the ratings of one item. */
    protected Cursor getItemRatingsForItem(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        // The item id comes from the last path segment and binds the one placeholder.
        return query(db, projection, "item_ratings.item_id = ?", new String[] {uri.getLastPathSegment()}, sortOrder);
    }

    private Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
                         String sortOrder) {
        String sql = "SELECT distinct " + DAOUtils.getColumsfromProj(projection) + " FROM "
                + DDProvider.Joins.ITEM_RATINGS_JOIN_USER_JOIN_BUSINESS;
        // A null selection returns every rating, and selectionArgs must then be null.
        if (selection != null) {
            sql += " WHERE " + selection;
        }
        // a user or an item may have a complete and an incomplete row: one row per rating
        sql += " GROUP BY item_ratings.rating_id";
        // The sort applies to the grouped rows, one per rating.
        if (StringUtils.isNotBlank(sortOrder)) {
            sql += " ORDER BY " + sortOrder;
        }
        return db.rawQuery(sql, selectionArgs);
    }
}
