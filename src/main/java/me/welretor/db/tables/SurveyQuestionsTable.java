/*
 * Defines the survey question table, its content Uris and the query parameter names for a request
 * to update completed surveys. Questions are unique by question_id, link to surveys through
 * survey_id and sort by display order. The builders differ only in fixed segments such as
 * "survey", "unanswered" and "update_completed_surveys".
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class SurveyQuestionsTable extends BaseDatabaseTable{

    public interface SurveyQuestionColumns{
        String UPDATED = "updated";
        String SURVEY_ID = "survey_id";
        String QUESTION_ID= "question_id";
        String NAME="name";
        String DESCRIPTION="description";
        String TYPE="type";
        String MIN_SELECTIONS="min_selections";
        String MAX_SELECTIONS="max_selections";
        String POINTS= "points";
        String DISPLAY_ORDER= "survey_display_order";
        String OPTIONS = "options";
    }

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("survey_questions").build();

    public static final String CONTENT_TYPE = resources.getString( R.string.provider_survey_questions_mimeType_dir );
    public static final String CONTENT_ITEM_TYPE = resources.getString( R.string.provider_survey_questions_mimeType_item );

    /**
     * Ascending display order, since no direction is given.
     */
    public static final String DEFAULT_SORT = SurveyQuestionColumns.DISPLAY_ORDER;

    public static Uri buildSurveyQuestionForIdUri( String surveyQuestionId ){
        return  CONTENT_URI.buildUpon().appendPath( surveyQuestionId ).build();
    }

    /**
     * Gives .../survey_questions/survey/<id>; the unanswered builder below prefixes "unanswered",
     * e.g. .../survey_questions/unanswered/survey/7.
     */
    public static Uri buildQuestionsForSurveyUri(String survey_id){
        return CONTENT_URI.buildUpon().appendPath("survey").appendPath(survey_id).build();
    }
    public static Uri buildUnansweredQuestionsForSurveyUri(String survey_id){
        return CONTENT_URI.buildUpon().appendPath("unanswered").appendPath("survey").appendPath(survey_id).build();
    }

    /**
     * Keys of the two query parameters set below; a reader gets the values back with
     * Uri.getQueryParameter using these same keys.
     */
    public static final String SURVEY_QUESTION_IDS = "QuestionIds";
    public static final String SURVEY_REF_ITEM_ID = "ItemId";

    /**
     * Values are encoded by appendQueryParameter; question ids "3" and item "9" give
     * .../survey_questions/update_completed_surveys?QuestionIds=3&ItemId=9.
     */
    public static Uri buildUpdateCompletedSurveyIdsForQuestionReponsesUri(String surveyQuestionIds, String item_id){
        return CONTENT_URI.buildUpon().appendPath("update_completed_surveys")
                .appendQueryParameter(SURVEY_QUESTION_IDS, surveyQuestionIds)
                .appendQueryParameter(SURVEY_REF_ITEM_ID, item_id)
                .build();
    }

    public static void createTable(SQLiteDatabase db){
        // A reinserted question_id deletes the old row first under ON CONFLICT REPLACE, so columns
        // left out of the new insert fall back to defaults, e.g. points becomes 0.
        db.execSQL("CREATE TABLE "+Tables.SURVEY_QUESTIONS+" ( "
                +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"

                +SurveyQuestionColumns.UPDATED+ " INTEGER DEFAULT 0, "
                +SurveyQuestionColumns.DESCRIPTION+ " TEXT, "
                +SurveyQuestionColumns.NAME+ " TEXT, "
                +SurveyQuestionColumns.QUESTION_ID+" INTEGER NOT NULL, "
                +SurveyQuestionColumns.SURVEY_ID+" TEXT "+ References.SURVEY_ID+", "
                +SurveyQuestionColumns.TYPE+" INTEGER, "
                +SurveyQuestionColumns.OPTIONS+" TEXT, "
                +SurveyQuestionColumns.MIN_SELECTIONS+" INTEGER, "
                +SurveyQuestionColumns.DISPLAY_ORDER+" INTEGER, "
                +SurveyQuestionColumns.MAX_SELECTIONS+" INTEGER, "
                +SurveyQuestionColumns.POINTS+" INTEGER DEFAULT 0, "

                +"UNIQUE ("+ SurveyQuestionColumns.QUESTION_ID+") ON CONFLICT REPLACE)"
        );
    }

    public static void dropTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SURVEY_QUESTIONS);
    }
}
