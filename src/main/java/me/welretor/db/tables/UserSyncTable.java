/*
 * Defines the user_sync table of user actions, each keyed by action type and mapping id, and a Uri
 * addressing one such entry for deletion. The type column stores UserAction.ordinal(), the same
 * number createDeleteUri writes into the path.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;
import me.welretor.model.UserAction;

public class UserSyncTable extends BaseDatabaseTable{

    public interface UserSyncColumns{
        String TYPE = "type";
        String MAPPING_ID = "mapping_id";
        String ACTION_ID = "action_id";
        String METADATA = "metadata";
        String IS_WAITLISTED = "is_waitlisted";
    }

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("user_sync").build();

    public static final String CONTENT_TYPE = resources.getString( R.string.provider_user_sync_mimeType_dir );
    public static final String CONTENT_ITEM_TYPE = resources.getString( R.string.provider_user_sync_mimeType_item );


    /**
     * For a type with ordinal 2 and mapping id "abc" gives .../user_sync/type/2/mappingId/abc;
     * reordering UserAction constants changes ordinals and so the meaning of rows already stored.
     */
    public static Uri createDeleteUri( UserAction type, String mappingId ){
        return CONTENT_URI.buildUpon().appendPath("type").appendPath(""+type.ordinal())
                .appendPath("mappingId").appendPath( mappingId )
                .build();

    }

    public static void createTable(SQLiteDatabase db){
        // IF NOT EXISTS, unlike the other tables here, makes a repeated call a no-op; the unique
        // (type, mapping_id) pair keeps at most one row per action on a mapping, the latest insert
        // replacing the older.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ Tables.USER_SYNC +" (" +
                        BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +UserSyncColumns.TYPE+" INTEGER NOT NULL,"
                        +UserSyncColumns.ACTION_ID +" TEXT,"
                        +UserSyncColumns.MAPPING_ID +" TEXT NOT NULL,"
                        +UserSyncColumns.METADATA +" TEXT,"
                        +UserSyncColumns.IS_WAITLISTED +" INTEGER, "

                        +"UNIQUE ( "
                        +UserSyncColumns.TYPE+","
                        +UserSyncColumns.MAPPING_ID
                        +") ON CONFLICT REPLACE)"
        );
    }

    public static void dropTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS "+Tables.USER_SYNC);
    }
}
