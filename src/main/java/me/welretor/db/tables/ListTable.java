/*
 * Declares the list table schema and the content URIs for lists under the list path. Builders add
 * subject, listtype or a bare id segment to CONTENT_URI, and isListSearch recognises the subject
 * search shape by its segment at index 3. createTable creates the table and then its index, so it
 * expects neither to exist yet.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import me.welretor.R;

public class ListTable extends BaseDatabaseTable {


    private static final String PATH_LIST = "list";

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LIST).build();
    public static final String CONTENT_TYPE = resources.getString(R.string.provider_list_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_list_mimeType_item);
    /**
     * The column name is unqualified, which fits queries on list alone; items also has a name
     * column, so a join would make it ambiguous.
     */
    public static final String DEFAULT_SORT_ALPHA = ListColumns.NAME+" COLLATE LOCALIZED";

    public interface ListColumns {
        String LIST_ID = "list_id";
        String NAME = "name";
        String DESCRIPTION= "description";
        String SORT = "sort";
        String TYPE = "type";
        String GROUP_ID = "group_id";
        String IMAGE_URL = "image_url";
        String IS_HIDDEN = "is_hidden";
    }

    public static Uri buildListSearchUri(String subjectId, String searchString) {
        return CONTENT_URI.buildUpon().appendPath("subject").appendPath(subjectId).appendPath("search").appendPath(searchString).build();
    }


    /**
     * Matches list/subject/{id}/search/{query} from buildListSearchUri; a Uri with no path
     * segments makes get(0) throw IndexOutOfBoundsException.
     */
    public static boolean isListSearch(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return PATH_LIST.equals(segments.get(0)) && segments.size() > 3 && "search".equals(segments.get(3));
    }

    /**
     * Produces the same list/{id} URI as buildListByListId.
     */
    public static Uri buildItemUri(String listID) {

        return CONTENT_URI.buildUpon().appendPath(listID).build();
    }

    public static Uri buildGetBySubjectId(String subjectId) {

        return CONTENT_URI.buildUpon().appendPath("subject").appendPath(subjectId).build();
    }

    public static Uri buildListByListId(String listId) {

        return CONTENT_URI.buildUpon().appendPath(listId).build();
    }

    public static Uri buildGetListTypeByListIdUri(String listId) {

        return CONTENT_URI.buildUpon().appendPath("listtype").appendPath(listId).build();
    }


    public static void createTable(SQLiteDatabase db) {

        // list_id is unique with ON CONFLICT REPLACE, so inserting an existing list_id replaces
        // its row. is_hidden defaults to 1, so a row inserted without that column stores 1.
        db.execSQL("CREATE TABLE list ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ListColumns.LIST_ID + " INTEGER NOT NULL,"
                + ListColumns.NAME + " TEXT,"
                + ListColumns.DESCRIPTION + " TEXT,"
                + ListColumns.SORT + " INTEGER DEFAULT 0,"
                + ListColumns.TYPE + " INTEGER DEFAULT 0,"
                + ListColumns.GROUP_ID + " INTEGER,"
                + ListColumns.IMAGE_URL + " TEXT,"
                + ListColumns.IS_HIDDEN + " INTEGER DEFAULT 1,"
         +"UNIQUE (" + ListColumns.LIST_ID + ") ON CONFLICT REPLACE)");

        createIndex(db);
    }


    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS list");
    }

    private static void createIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX  list_list_id ON list( " + ListColumns.LIST_ID + " )");

    }
}
