package me.welretor.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.db.tables.SurveyTable;

import org.apache.commons.lang3.StringUtils;

/**
 * Surveys with the user's progress on them. The progress is kept per survey and item in survey_reference
 * (item_id empty for a survey of the whole event); a survey is offered for an item when it is mapped to the
 * item or to the item's list.
 */
public class SurveyDAO {

    /**
     * Both strings start with " AND " and are appended to the join text, so they extend its join
     * condition. Their placeholder, when present, binds before any in WHERE.
     */
    private static final String REFERENCE_OF_ITEM = " AND survey_reference.item_id = ?";
    /**
     * Uses IS NULL because "= NULL" never matches in SQL.
     */
    private static final String REFERENCE_OF_EVENT = " AND survey_reference.item_id IS NULL";

    private final SQLiteDatabase mDb;

    public SurveyDAO(SQLiteDatabase db) {
        mDb = db;
    }

    /** surveys, surveys/global: the surveys of the whole event. */
    protected Cursor getGlobalSurveys(String[] projection, String sortOrder) {
        // There are no placeholders, so no arguments are passed.
        return query(projection, DDProvider.Joins.SURVEYS_REFERENCES_JOIN + REFERENCE_OF_EVENT,
                "surveys.is_global = 1", new String[0], sortOrder);
    }

    /** surveys/item/*: the surveys offered for an item. */
    protected Cursor getSurveysForItemId(Uri uri, String[] projection, String sortOrder) {
        String itemId = uri.getLastPathSegment();
        // A survey is offered if it has a progress row for this item, or if it is mapped to the
        // item's list.
        String where = "(survey_reference.survey_id IS NOT NULL"
                + " OR surveys.survey_id IN (SELECT survey_list_mapping.survey_id FROM survey_list_mapping"
                + " WHERE survey_list_mapping.list_id IN (SELECT items.list_id FROM items WHERE items.id = ?)))";
        // The first itemId binds to the join condition and the second to items.id.
        return query(projection, DDProvider.Joins.SURVEYS_REFERENCES_JOIN + REFERENCE_OF_ITEM, where,
                new String[] {itemId, itemId}, sortOrder);
    }

    /** surveys/*: one survey of the whole event. */
    protected Cursor getSurveyById(Uri uri, String[] projection) {
        return query(projection, DDProvider.Joins.SURVEYS_REFERENCES_JOIN + REFERENCE_OF_EVENT,
                "surveys.survey_id = ?", new String[] {uri.getLastPathSegment()}, null);
    }

    /** surveys/item/* /ids/*: one survey, with the progress for one item. */
    protected Cursor getSurveyBySurveyAndItemId(Uri uri, String[] projection, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // Segment 2 is the item id, which the join condition binds first. Segment 4 is the survey
        // id.
        return query(projection, DDProvider.Joins.SURVEYS_REFERENCES_JOIN + REFERENCE_OF_ITEM,
                "surveys.survey_id = ?", new String[] {segments.get(2), segments.get(4)}, sortOrder);
    }

    /** survey_reference: the progress rows. */
    protected Cursor getSurveyReference(String[] projection) {
        return mDb.query("survey_reference", projection, null, null, null, null, null);
    }

    /**
     * survey_questions/update_completed_surveys: records the questions the user answered (QuestionIds, for the
     * item ItemId, empty for the whole event): each survey they belong to is started, and completed when all
     * its questions are answered.
     */
    protected void updateStartedAndCompletedSurveys(Uri uri) {
        String questionIdsCsv = uri.getQueryParameter(SurveyQuestionsTable.SURVEY_QUESTION_IDS);
        // Without question ids nothing is updated.
        if (StringUtils.isBlank(questionIdsCsv)) {
            return;
        }
        // A blank ItemId counts as the whole event (null).
        String itemId = StringUtils.trimToNull(uri.getQueryParameter(SurveyQuestionsTable.SURVEY_REF_ITEM_ID));
        // Adjacent commas are merged: "q1,,q2" gives [q1, q2]. Spaces are kept, so " q2" does not
        // match q2.
        List<String> answered = Arrays.asList(StringUtils.split(questionIdsCsv, ","));

        // survey id -> {questions, answered questions}
        Map<String, int[]> counts = new LinkedHashMap<>();
        // Fetches every question of every survey that has at least one answered question. Other
        // surveys are left untouched.
        Cursor cursor = mDb.rawQuery("SELECT survey_id, question_id FROM survey_questions WHERE survey_id IN"
                + " (SELECT survey_id FROM survey_questions WHERE question_id IN ("
                + DAOUtils.makePlaceholders(answered.size()) + "))", answered.toArray(new String[answered.size()]));
        try {
            while (cursor.moveToNext()) {
                int[] count = counts.get(cursor.getString(0));
                if (count == null) {
                    count = new int[2];
                    counts.put(cursor.getString(0), count);
                }
                // Example: a survey with 4 questions, 3 of them answered, gives {4, 3}, which
                // marks it started but not complete.
                count[0]++;
                if (answered.contains(cursor.getString(1))) {
                    count[1]++;
                }
            }
        } finally {
            cursor.close();
        }

        // One transaction, so all of the updates and inserts land together or not at all.
        mDb.beginTransaction();
        try {
            for (Map.Entry<String, int[]> survey : counts.entrySet()) {
                boolean complete = survey.getValue()[1] >= survey.getValue()[0];
                ContentValues values = new ContentValues();
                values.put("started", true);
                // An update never clears complete, so a survey that was once complete stays
                // complete.
                if (complete) {
                    values.put("complete", true);
                }
                int updated;
                // The event-wide row is matched with IS NULL, since "item_id = ?" with a null item
                // would match nothing.
                if (itemId == null) {
                    updated = mDb.update("survey_reference", values, "survey_id = ? AND item_id IS NULL",
                            new String[] {survey.getKey()});
                } else {
                    updated = mDb.update("survey_reference", values, "survey_id = ? AND item_id = ?",
                            new String[] {survey.getKey(), itemId});
                }
                // With no progress row yet, a new one is inserted with complete stated explicitly
                // as true or false.
                if (updated == 0) {
                    values.put("survey_id", survey.getKey());
                    values.put("item_id", itemId);
                    values.put("complete", complete);
                    mDb.insert("survey_reference", null, values);
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    private Cursor query(String[] projection, String tables, String where, String[] args, String sortOrder) {
        // Grouping by survey_id leaves one row per survey despite the joins. The default sort is
        // used when sortOrder is blank.
        String sql = "SELECT distinct " + DAOUtils.getColumsfromProj(projection) + " FROM " + tables
                + " WHERE " + where + " GROUP BY surveys.survey_id ORDER BY "
                + (StringUtils.isNotBlank(sortOrder) ? sortOrder : SurveyTable.DEFAULT_SORT);
        return mDb.rawQuery(sql, args);
    }
}
