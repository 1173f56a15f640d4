/*
 * Lists the followers or the followed users of one user. Each list is a DISTINCT raw query over a
 * user–connection join, filtered on one connection column and grouped so that each user appears
 * once.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.apache.commons.lang3.StringUtils;

/**
 * Who follows whom. A connection row (connection_user_id A, following_user_id B) means that B follows A.
 */
public class ConnectionDAO {

    private final SQLiteDatabase mDb;

    public ConnectionDAO(SQLiteDatabase db) {
        mDb = db;
    }

    /** user/followed_by/*: the users who follow that user. */
    protected Cursor getUserFollowedBy(Uri uri, String[] projection, String sortOrder) {
        // Matching connection_user_id to the given id picks the rows in which others follow that
        // user.
        return query(DDProvider.Joins.USER_JOINS_CONNECIONS_FOLLOWED_BY, "connection.connection_user_id = ?",
                uri.getLastPathSegment(), projection, sortOrder);
    }

    /** user/following/*: the users that user follows. */
    protected Cursor getUserFollowing(Uri uri, String[] projection, String sortOrder) {
        // Matching following_user_id picks the rows in which that user follows others.
        return query(DDProvider.Joins.USER_JOINS_CONNECIONS_FOLLOWING, "connection.following_user_id = ?",
                uri.getLastPathSegment(), projection, sortOrder);
    }

    private Cursor query(String tables, String selection, String userId, String[] projection, String sortOrder) {
        // The projection must be non-null, because getColumsfromProj reads its length; the URI's
        // last segment is the only bind argument.
        String sql = "SELECT distinct " + DAOUtils.getColumsfromProj(projection) + " FROM " + tables
                + " WHERE " + selection
                + " GROUP BY user.user_id";
        if (StringUtils.isNotBlank(sortOrder)) {
            sql += " ORDER BY " + sortOrder;
        }
        return mDb.rawQuery(sql, new String[] {userId});
    }
}
