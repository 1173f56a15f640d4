/*
 * Defines the table mapping users to exhibitor items, its content Uris and the final path segments
 * for an item's users or user ids. Each (item_id, user_id) pair is stored once; inserting it again
 * replaces the earlier row.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class UserExhibitorMappingTable extends BaseDatabaseTable{

    public interface UserExhibitorColumns{
        String MAPPING_ID = "mapping_id";
        String ITEM_ID = "item_id";
        String USER_ID = "user_id";
    }

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("user_exhibitor_mapping").build();

    public static final String CONTENT_TYPE = resources.getString( R.string.provider_user_exhibitor_mapping_mimeType_dir );
    public static final String CONTENT_ITEM_TYPE = resources.getString( R.string.provider_survey_questions_mimeType_item );

    public static final Uri buildMappingIdUri(String mapping_id ){
        return  CONTENT_URI.buildUpon().appendPath( mapping_id ).build();
    }
    /**
     * For item "9" gives .../user_exhibitor_mapping/item/9/users; the next builder gives
     * .../item/9/user_ids.
     */
    public static final Uri buildGetLocalBoothStaffUsersByExhibitorId( String item_id ){
        return  CONTENT_URI.buildUpon().appendPath("item").appendPath(item_id).appendPath("users").build();
    }
    public static final Uri buildGetBoothStaffUserIdsByExhibitorId( String item_id ){
        return  CONTENT_URI.buildUpon().appendPath("item").appendPath(item_id).appendPath("user_ids").build();
    }

    /**
     * Equal to the literal last segments the two item builders above append, which do not use
     * these constants; changing only one side makes them differ.
     */
    public static final String USERS = "users";
    public static final String USER_IDS = "user_ids";


    public static void createTable(SQLiteDatabase db){
        // mapping_id is INTEGER here while buildMappingIdUri takes it as a string segment.
        db.execSQL("CREATE TABLE "+Tables.USER_EXHIBITOR_MAPPING+" ("
                        +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +UserExhibitorColumns.MAPPING_ID+" INTEGER, "   //note: this column is not unique.
                        +UserExhibitorColumns.ITEM_ID+" TEXT, "
                        +UserExhibitorColumns.USER_ID+" TEXT, "
                        +" UNIQUE ("+UserExhibitorColumns.ITEM_ID+", "+UserExhibitorColumns.USER_ID+") ON CONFLICT REPLACE)"

        );
    }

    public static void dropTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS " + Tables.USER_EXHIBITOR_MAPPING);
    }
}
