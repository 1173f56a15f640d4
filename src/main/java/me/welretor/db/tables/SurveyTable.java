/*
 * Defines the survey table, its content Uris and a default sort that mixes survey columns with
 * survey_reference columns. Surveys are unique by survey_id, and the item segment of the Uris ties
 * surveys to an item.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class SurveyTable extends BaseDatabaseTable{

    public interface SurveyColumns{
        String UPDATED = "updated";
        String IS_GLOBAL = "is_global";
        String SURVEY_ID = "survey_id";
        String ITEM_ID = "item_id";
        String APPLICATION_ID ="application_id";
        String NAME="name";
        String DESCRIPTION="description";
    }

    /**
     * Qualified with survey_reference, so it works only in a query joining that table; incomplete
     * surveys (0) come before completed (1), started (1) before unstarted, then names in locale
     * order via Android's LOCALIZED collation.
     */
    public static final String DEFAULT_SORT = Tables.SURVEY_REFERENCE+"."+SurveyReferenceTable.SurveyReferenceColumns.COMPLETED + " ASC, "+Tables.SURVEY_REFERENCE+"."+SurveyReferenceTable.SurveyReferenceColumns.STARTED+" DESC, "+Tables.SURVEYS+"."+SurveyTable.SurveyColumns.NAME +" COLLATE LOCALIZED";

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("surveys").build();

    public static final String CONTENT_TYPE = resources.getString( R.string.provider_surveys_mimeType_dir );
    public static final String CONTENT_ITEM_TYPE = resources.getString( R.string.provider_surveys_mimeType_item );

    public static final Uri GLOBAL_SURVEY_URI =
            CONTENT_URI.buildUpon().appendPath("global").build();

    /**
     * Gives .../surveys/item/<item_id>; the next builder extends it, so item "3" and survey "8"
     * give .../surveys/item/3/ids/8.
     */
    public static final Uri buildSurveysForItemIdUri(String item_id) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(item_id).build();
    }
    public static Uri buildSurveyForItemUri(String item_id,String survey_id) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(item_id).appendPath("ids").appendPath(survey_id).build();
    }

    /**
     * A survey id of "global" yields the same Uri as GLOBAL_SURVEY_URI.
     */
    public static final Uri buildSurveyForId(String survey_id){
        Uri.Builder builder = CONTENT_URI.buildUpon();
        builder.appendPath(survey_id);
        return builder.build();
    }



    public static void createTable(SQLiteDatabase db){
        // is_global and updated default to 0; a reinserted survey_id replaces the whole row, so
        // its _ID changes.
        db.execSQL("CREATE TABLE "+ Tables.SURVEYS+" ( "
                        +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                        +SurveyColumns.SURVEY_ID+" TEXT NOT NULL, "
                        +SurveyColumns.IS_GLOBAL + " INTEGER DEFAULT 0, "
                        +SurveyColumns.ITEM_ID + " TEXT, "
                        +SurveyColumns.APPLICATION_ID +" INTEGER, "
                        +SurveyColumns.UPDATED + " INTEGER DEFAULT 0, "
                        +SurveyColumns.NAME + " TEXT, "
                        +SurveyColumns.DESCRIPTION + " TEXT, "
                        +"UNIQUE ("+SurveyColumns.SURVEY_ID+") ON CONFLICT REPLACE)"
        );
    }

    public static void dropTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SURVEYS);
    }
}
