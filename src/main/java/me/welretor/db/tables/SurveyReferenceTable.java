/*
 * Defines the table recording, per survey and item pair, whether the survey was started and
 * completed, with its content Uris. The unique (survey_id, item_id) pair keeps one state row per
 * pair, and a new insert replaces it. SurveyTable.DEFAULT_SORT reads the complete and started
 * columns, so renaming them breaks that sort.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class SurveyReferenceTable extends BaseDatabaseTable{

    public interface SurveyReferenceColumns {
        public static final String ITEM_MAPPING_ID = "item_mapping_id";
        public static final String ITEM_ID = "item_id";
        public static final String SURVEY_ID = "survey_id";
        public static final String COMPLETED = "complete";
        public static final String STARTED = "started";
    }

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("survey_reference").build();

    public static final String CONTENT_TYPE = resources.getString( R.string.provider_survey_reference_mimeType_dir );
    public static final String CONTENT_ITEM_TYPE = resources.getString( R.string.provider_survey_questions_mimeType_item );

    /**
     * Gives .../survey_reference/mapping_id/<id>; item_mapping_id is not unique in the schema.
     */
    public static final Uri buildMappingIdUri( String mapping_id ){
        return  CONTENT_URI.buildUpon().appendPath("mapping_id").appendPath( mapping_id ).build();
    }


    /**
     * Addresses every reference row of one survey, e.g. survey "5" gives
     * .../survey_reference/survey_id/5.
     */
    public static final Uri buildSurveyIdUri(String survey_id){
        return CONTENT_URI.buildUpon().appendPath("survey_id").appendPath(survey_id).build();
    }


    public static void createTable(SQLiteDatabase db){
        // complete and started have no default, so rows inserted without them hold NULL, which
        // sorts before 0 under complete ASC.
        db.execSQL("CREATE TABLE "+ Tables.SURVEY_REFERENCE+" ("
                        +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +SurveyReferenceColumns.ITEM_MAPPING_ID+" TEXT, "
                        +SurveyReferenceColumns.ITEM_ID+" TEXT, "
                        +SurveyReferenceColumns.COMPLETED+" INTEGER, "
                        +SurveyReferenceColumns.STARTED+" INTEGER, "
                        +SurveyReferenceColumns.SURVEY_ID+" TEXT "+ References.SURVEY_ID+", "
                        +" UNIQUE ("+SurveyReferenceColumns.SURVEY_ID+", "+SurveyReferenceColumns.ITEM_ID+") ON CONFLICT REPLACE)"

        );
    }

    public static void dropTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SURVEY_REFERENCE);
    }
}
