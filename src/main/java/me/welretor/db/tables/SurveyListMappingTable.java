/*
 * Defines the table linking surveys to lists, with its content Uri and a builder that addresses
 * rows by list_mapping_id. Each (survey_id, list_id) pair is stored once; inserting the same pair
 * again replaces the older row.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class SurveyListMappingTable extends BaseDatabaseTable{

    public interface SurveyListMappingColumns {
        public static final String LIST_MAPPING_ID = "list_mapping_id";
        public static final String LIST_ID = "list_id";
        public static final String SURVEY_ID = "survey_id";
    }

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("survey_list_mapping").build();

    public static final String CONTENT_TYPE = resources.getString( R.string.provider_survey_list_mapping_mimeType_dir );
    public static final String CONTENT_ITEM_TYPE = resources.getString( R.string.provider_survey_list_mapping_mimeType_item );

    /**
     * Gives .../survey_list_mapping/mapping_id/<id>; list_mapping_id has no unique constraint, so
     * the Uri may match several rows.
     */
    public static final Uri buildMappingIdUri( String list_mapping_id ){
        return  CONTENT_URI.buildUpon().appendPath("mapping_id").appendPath( list_mapping_id ).build();
    }


    public static void createTable(SQLiteDatabase db){
        // survey_id carries References.SURVEY_ID, pointing at surveys(survey_id); since REPLACE
        // keys on the pair, one survey on two lists stays as two rows.
        db.execSQL("CREATE TABLE "+Tables.SURVEY_LIST_MAPPING+" ("
                        +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +SurveyListMappingColumns.LIST_MAPPING_ID+" TEXT, "
                        +SurveyListMappingColumns.LIST_ID+" TEXT, "
                        +SurveyListMappingColumns.SURVEY_ID+" TEXT "+References.SURVEY_ID+", "
                        +" UNIQUE ("+SurveyListMappingColumns.SURVEY_ID+", "+SurveyListMappingColumns.LIST_ID+") ON CONFLICT REPLACE)"

        );
    }

    public static void dropTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SURVEY_LIST_MAPPING);
    }
}
