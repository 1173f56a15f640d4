/*
 * Defines the table of group memberships, each row pairing a group_id with a user id, plus its
 * content Uri and MIME types. Deleting a user row removes that user's memberships through the
 * cascading reference, while deleting a group has no such action.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class UserGroupsTable extends BaseDatabaseTable{

    public interface UserGroupColumns{

        String NAME = "name";
        String GROUP_ID = "group_id";
        String GROUP_USER_ID ="group_user_id";
    }
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("user_group").build();
    public static final String CONTENT_TYPE = resources.getString( R.string.provider_usergroups_mimeType_dir );
    public static final String CONTENT_ITEM_TYPE = resources.getString( R.string.provider_usergroups_mimeType_item );

    /**
     * Ascending by group_id, as no direction is given.
     */
    public static final String DEFAULT_SORT = UserGroupColumns.GROUP_ID;

    public static void createTable(SQLiteDatabase db){
        // The unique (group_id, group_user_id) pair with REPLACE keeps one row per membership, so
        // re-adding a user to a group swaps the row instead of failing.
        db.execSQL("CREATE TABLE "+ Tables.USER_GROUP+" ("
                        +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                        +UserGroupColumns.GROUP_ID+" INTEGER  REFERENCES "+Tables.GROUP+"(group_id),"
                        +UserGroupColumns.GROUP_USER_ID+" INTEGER REFERENCES "+Tables.USER+"(user_id) ON DELETE CASCADE, "
                        +"UNIQUE ( "+
                        UserGroupColumns.GROUP_ID+", "+UserGroupColumns.GROUP_USER_ID+"   "
                        +") ON CONFLICT REPLACE"
                        +") "
        );
    }
    public static void dropTable( SQLiteDatabase db ) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.USER_GROUP);
    }
}
