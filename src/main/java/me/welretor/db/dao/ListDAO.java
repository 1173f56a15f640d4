package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

import me.welretor.db.tables.ListTable;

import org.apache.commons.lang3.StringUtils;

/**
 * The lists (agendas, speakers, exhibitors...) of the event, grouped in subjects.
 */
public class ListDAO {

    private final SQLiteDatabase mDb;

    public ListDAO(SQLiteDatabase db) {
        mDb = db;
    }

    /** list/subject/*: the lists of a subject. */
    protected Cursor getListBySubjectId(Uri uri, String[] projection, String sortOrder) {
        // The subject id comes from the last path segment. A blank sort order falls back to
        // DEFAULT_SORT_ALPHA.
        return mDb.query(true, "list", projection, "group_id = ?", new String[] {uri.getLastPathSegment()},
                null, null, sort(sortOrder), null);
    }

    /** list/subject/* /search/*: the lists of a subject whose name contains the text. */
    protected Cursor searchListBySubjectId(Uri uri, String[] projection, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // The path is list/subject/{subject}/search/{text}: segment 2 is the subject id and
        // segment 4 the text. A shorter path throws.
        String subjectId = segments.get(2);
        // The text is trimmed and wrapped in % for a contains match.
        String search = "%" + segments.get(4).trim() + "%";
        return mDb.query(true, "list", projection, "group_id = ? AND name LIKE ?", new String[] {subjectId, search},
                null, null, sort(sortOrder), null);
    }

    /** list/listtype/*: the type and name of a list. */
    protected Cursor getListType(Uri uri) {
        // Always returns these four columns for one list, with no distinct and no sort, whatever
        // the caller asked for.
        return mDb.query("list", new String[] {"list_id", "type", "name", "sort"}, "list_id = ?",
                new String[] {uri.getLastPathSegment()}, null, null, null);
    }

    private static String sort(String sortOrder) {
        // A blank sort order falls back to DEFAULT_SORT_ALPHA.
        return StringUtils.isBlank(sortOrder) ? ListTable.DEFAULT_SORT_ALPHA : sortOrder;
    }
}
