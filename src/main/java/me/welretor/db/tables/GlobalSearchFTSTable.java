/*
 * Keeps a full-text search table over users and items. createTable creates an fts3 virtual table
 * with the porter tokenizer. createGlobalSearchDataTrigger adds triggers that insert a row with a
 * joined text body whenever a user or item is inserted, and delete that row when the user or item
 * is deleted. The type column holds 1 for item rows and 2 for user rows. The user and items tables
 * must exist when the triggers are created, and only rows inserted after that point are indexed.
 * GLOBAL_SEARCH_SORT_ORDER puts attendee results after every other section.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class GlobalSearchFTSTable extends BaseDatabaseTable {
    /**
     * Written to the type column by the items insert trigger; the items delete trigger matches on
     * it too.
     */
    public static final int ITEM_TYPE = 1;
    public static final int USER_TYPE = 2;
    /**
     * Section label stored on every user row; it is read from a string resource, so it follows the
     * app's locale.
     */
    public static final String USER_LOCAL = resources.getString(R.string.attendees);
    /**
     * Rows whose section equals the attendees label get the key 1 and all others 0, and then rows
     * sort by section text. For example, the sections "Speakers", the attendees label and
     * "Exhibitors" come out as Exhibitors, Speakers, then attendees.
     */
    public static final String GLOBAL_SEARCH_SORT_ORDER = "case when " + GlobalSearchFTSReferenceColumn.SECTION + " = '" + USER_LOCAL + "' then 1 else 0 end , " + GlobalSearchFTSReferenceColumn.SECTION;

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("global_search").build();
    public static final String CONTENT_TYPE = resources.getString(R.string.provider_global_search_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_global_search_mimeType_item);

    public interface GlobalSearchFTSReferenceColumn {
        String BODY = "gloab_search_body";
        String TYPE = "global_search_type";
        String ITEM_ID = "global_search_item_id";
        String USER_ID = "global_search_user_id";
        String SECTION = "global_search_section";
    }

    public static void createTable(SQLiteDatabase db) {
        // tokenize=porter applies stemming, so a search for "running" also matches text that
        // contains "run".
        db.execSQL("CREATE VIRTUAL TABLE " + "global_search_table" + " USING " + "fts3"
                + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + GlobalSearchFTSReferenceColumn.BODY + " TEXT NOT NULL,"
                + GlobalSearchFTSReferenceColumn.TYPE + " TEXT NOT NULL,"
                + GlobalSearchFTSReferenceColumn.SECTION + " TEXT ,"
                + GlobalSearchFTSReferenceColumn.ITEM_ID + " TEXT REFERENCES " + "items" + "(" + "id" + "),"
                + GlobalSearchFTSReferenceColumn.USER_ID + " TEXT REFERENCES " + "user" + "(" + "user_id" + "),"
                + "UNIQUE (" + GlobalSearchFTSReferenceColumn.ITEM_ID + "," + GlobalSearchFTSReferenceColumn.USER_ID + ") ON CONFLICT REPLACE"
                + ",tokenize=" + "porter" + ")");
    }

    /**
     * Call once per database. The two delete triggers use IF NOT EXISTS, but the two insert
     * triggers do not, so a second call throws when it creates an insert trigger that already
     * exists.
     */
    public static void createGlobalSearchDataTrigger(SQLiteDatabase db) {
        // After a user is deleted, this removes the search rows with that user_id and type
        // USER_TYPE; the type condition keeps item rows out of the delete.
        String createGlobalSearchUserTrigger = "CREATE TRIGGER IF NOT EXISTS trigger_global_search_global_delete AFTER DELETE ON "
                + "user" + " " +
                "BEGIN " +
                "DELETE FROM " + "global_search_table" + "  WHERE "
                + GlobalSearchFTSTable.GlobalSearchFTSReferenceColumn.USER_ID + "=old." + "user_id" + " and " + GlobalSearchFTSReferenceColumn.TYPE + "=" + USER_TYPE + "; " +
                "END;";
        db.execSQL(createGlobalSearchUserTrigger);

        String createGlobalSearchItemTrigger = "CREATE TRIGGER IF NOT EXISTS trigger_global_search_item_delete AFTER DELETE ON "
                + "items" + " " +
                "BEGIN " +
                "DELETE FROM " + "global_search_table" + "  WHERE "
                + GlobalSearchFTSTable.GlobalSearchFTSReferenceColumn.ITEM_ID + "=old." + "id" + " and " + GlobalSearchFTSReferenceColumn.TYPE + "=" + ITEM_TYPE + "; " +
                "END;";
        db.execSQL(createGlobalSearchItemTrigger);

        // The body joins first name, last name, title, company and bio with "; ", and each null
        // becomes ''. Without ifnull, a single null field would make the whole concatenation null.
        // For example, a user with only the first name "Ana" gets "Ana; ; ; ; ; ". The section is
        // always the attendees label.
        String createGlobalSearchUserInsertTrigger = "CREATE TRIGGER trigger_global_search_global_insert AFTER INSERT ON "
                + "user" + " " +
                "BEGIN " +
                "INSERT INTO " + "global_search_table" + " ( "
                + GlobalSearchFTSReferenceColumn.TYPE + ", "
                + GlobalSearchFTSTable.GlobalSearchFTSReferenceColumn.USER_ID + ","
                + GlobalSearchFTSReferenceColumn.SECTION + ","
                + GlobalSearchFTSTable.GlobalSearchFTSReferenceColumn.BODY + ")"
                + " Select  "
                + USER_TYPE + ","
                + "user_id" + ","
                + "'" + USER_LOCAL +  "'" + ", "
                + "ifnull(" + "first_name" + ",'')" + "|| '; ' ||"
                + "ifnull(" + "last_name" + ",'')" + "|| '; ' ||"
                + "ifnull(" + "title" + ",'')" + "|| '; ' ||"
                + "ifnull(" + "company" + ",'')" + "|| '; ' ||"
                + "(ifnull(" + "bio" + ",'')" + "|| '; ' " + ")"
                + " from " + "user" + " where "
                + "user_id" + " = "
                + "new." + "user_id" + "; " +
                "END;";
        db.execSQL(createGlobalSearchUserInsertTrigger);

        // The body is the item's name, description and summary joined by "; " and ending with ";";
        // the section is the list name from a LEFT OUTER JOIN. The check list.is_hidden = 0 skips
        // items in hidden lists. It also skips items with no matching list, because the join then
        // yields NULL and NULL = 0 is not true. The trigger runs AFTER INSERT, so the SELECT can
        // already see the new row.
        String createGlobalSearchItemInsertTrigger = "CREATE TRIGGER trigger_global_search_item_insert AFTER INSERT ON "
                + "items" + " " +
                "BEGIN " +
                "INSERT INTO " + "global_search_table" + " ( "
                + GlobalSearchFTSReferenceColumn.TYPE + ", "
                + GlobalSearchFTSTable.GlobalSearchFTSReferenceColumn.ITEM_ID + ","
                + GlobalSearchFTSReferenceColumn.SECTION + ","
                + GlobalSearchFTSTable.GlobalSearchFTSReferenceColumn.BODY + ")"
                + " Select  "
                + ITEM_TYPE + ","
                + "id" + ","
                + "list.name" + ","
                + "(ifnull(" + "items.name" + ",'')" + "|| '; ' ||"
                + "ifnull(" + "items.description" + ",'')" + "|| '; ' ||"
                + "ifnull(" + "summary" + ",'')" + "|| ';'" + "  )"
                + " from " + "items" +
                " LEFT OUTER JOIN " + "list" + " ON " +
                "items" + "." + "list_id" + " = "
                + "list" + "." + "list_id" + " where "
                + "id" + " = "
                + "new." + "id" + " AND "
                + "list" + "." + "is_hidden" + " = " + 0 + "; " +
                "END;";
        db.execSQL(createGlobalSearchItemInsertTrigger);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "global_search_table");
    }

    /**
     * The search term is appended as one encoded path segment after global_search.
     */
    public static final Uri builSearchUriI(String searchTerm) {
        return CONTENT_URI.buildUpon().appendPath(searchTerm).build();
    }

}
