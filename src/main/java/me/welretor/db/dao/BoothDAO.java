package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.BoothTable;

import org.apache.commons.lang3.StringUtils;

/**
 * Booths of the maps, each with the items (exhibitors, sessions) placed in it and their list.
 */
public class BoothDAO {

    /** booth/*: the booth with that id. */
    protected Cursor getBoothByBoothId(Uri uri, String[] projection, SQLiteDatabase db) {
        return query(db, DDProvider.Joins.ITEM_JOINS_BOOTHS_LIST, projection, "booth.id = ?",
                new String[] {uri.getLastPathSegment()}, null);
    }

    /** booth/level/*: the booths of a map level. */
    protected Cursor getBoothsByLevelId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        return query(db, DDProvider.Joins.ITEM_JOINS_BOOTHS_LIST, projection, "booth.level_id = ?",
                new String[] {uri.getLastPathSegment()}, sortOrder);
    }

    /** booth/all: every booth. */
    protected Cursor getAllBooths(String[] projection, String sortOrder, SQLiteDatabase db) {
        return query(db, DDProvider.Joins.ITEM_JOINS_BOOTHS_LIST, projection, null, null, sortOrder);
    }

    /** booth/item/*: the booth an item is placed in. */
    protected Cursor getBoothByItemId(Uri uri, String[] projection, SQLiteDatabase db) {
        return query(db, DDProvider.Joins.BOOTHS_JOINS_ITEM, projection, "items.id = ?",
                new String[] {uri.getLastPathSegment()}, null);
    }

    /**
     * booth/search/*: the booths whose name or items' names contain the text, on the level given by the
     * BoothLevel parameter and leaving out the booth given by BoothExcludedId (both optional).
     */
    protected Cursor searchBooths(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        // The text is trimmed and wrapped in % for a contains match: " hall " becomes "%hall%".
        String search = "%" + uri.getLastPathSegment().trim() + "%";
        // The parentheses keep the OR from absorbing the level and exclusion conditions appended
        // below.
        StringBuilder selection = new StringBuilder("(booth.booth_name LIKE ? OR items.name LIKE ?)");
        List<String> args = new ArrayList<>();
        // The same pattern is bound twice, once for each LIKE placeholder. Argument order must
        // follow placeholder order in the selection.
        args.add(search);
        args.add(search);
        String levelId = uri.getQueryParameter(BoothTable.BOOTH_LEVEL);
        // A missing or blank parameter adds no condition and no argument.
        if (StringUtils.isNotBlank(levelId)) {
            selection.append(" AND booth.level_id = ?");
            args.add(levelId);
        }
        String excludedId = uri.getQueryParameter(BoothTable.BOOTH_EXCLUDED_ID);
        if (StringUtils.isNotBlank(excludedId)) {
            selection.append(" AND booth.id != ?");
            args.add(excludedId);
        }
        return query(db, DDProvider.Joins.ITEM_JOINS_BOOTHS_LIST, projection, selection.toString(),
                args.toArray(new String[args.size()]), sortOrder);
    }

    /**
     * projection must be non-empty. Its columns are joined as written into the SELECT.
     */
    private Cursor query(SQLiteDatabase db, String tables, String[] projection, String selection,
                         String[] selectionArgs, String sortOrder) {
        // The join can repeat a booth once per item. distinct drops rows that are identical in the
        // projected columns.
        String sql = "SELECT distinct " + DAOUtils.getColumsfromProj(projection) + " FROM " + tables;
        // A null selection means no WHERE clause, and then selectionArgs must carry no values.
        if (selection != null) {
            sql += " WHERE " + selection;
        }
        // With no sort order, rows come in whatever order SQLite returns them.
        if (StringUtils.isNotBlank(sortOrder)) {
            sql += " ORDER BY " + sortOrder;
        }
        return db.rawQuery(sql, selectionArgs);
    }
}
