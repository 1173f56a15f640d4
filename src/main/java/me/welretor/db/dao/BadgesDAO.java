/*
 * Answers the badge URIs with DISTINCT queries on the badges table: every badge under the caller's
 * selection, or the single badge named by the URI's last path segment.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.db.tables.BadgesTable;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class BadgesDAO {

    /** badge: every badge of the event (narrowed by the caller's selection), by display order unless sorted. */
    protected Cursor getAllBadges(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                  String sortOrder, SQLiteDatabase db) {
        // A blank sort order falls back to BadgesTable.DEFAULT_SORT_ALPHA; getBadgeById passes its
        // sort order through unchanged.
        return db.query(true, "badges", projection, selection, selectionArgs, null, null,
                StringUtils.isBlank(sortOrder) ? BadgesTable.DEFAULT_SORT_ALPHA : sortOrder, null);
    }

    /** badge/*: the badge with that badge id. */
    protected Cursor getBadgeById(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                  String sortOrder, SQLiteDatabase db) {
        String where = "badge_id = ?";
        // The caller's selection is wrapped in parentheses so that an OR inside it cannot escape
        // the badge_id filter.
        if (StringUtils.isNotBlank(selection)) {
            where += " AND (" + selection + ")";
        }
        // The badge id binds first, matching the first placeholder: badge/42 with selection "type
        // = ?" and args {"x"} gives "badge_id = ? AND (type = ?)" with {"42","x"}.
        String[] args = ArrayUtils.addAll(new String[] {uri.getLastPathSegment()}, selectionArgs);
        return db.query(true, "badges", projection, where, args, null, null, sortOrder, null);
    }
}
