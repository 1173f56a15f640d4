/*
 * Moves a survey question between a survey_questions row and this model. The Cursor constructor
 * reads the columns through the inherited cursor helpers, and getContentValues writes them back.
 * options is written as Gson JSON but not read by the Cursor constructor, so a question built from
 * a row has null options.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * A question of a survey; type 1 is a free response, type 2 a multiple choice. Cached in the
 * survey_questions table.
 */
public class SurveyQuestion extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String surveyId;
    private String name;
    private String description;
    private int type;
    private int minSelections;
    private int maxSelections;
    private int points;
    private int displayOrder;
    private List<Map<String, String>> options;

    public SurveyQuestion() {
    }

    /** A question from a row of the survey_questions table. */
    public SurveyQuestion(Cursor cursor) {
        this.id = cursorString(cursor, "question_id");
        this.surveyId = cursorString(cursor, "survey_id");
        this.name = cursorString(cursor, "name");
        this.description = cursorString(cursor, "description");
        this.type = cursorInt(cursor, "type");
        this.minSelections = cursorInt(cursor, "min_selections");
        this.maxSelections = cursorInt(cursor, "max_selections");
        this.points = cursorInt(cursor, "points");
        this.displayOrder = cursorInt(cursor, "survey_display_order");
        this.updated = cursorDate(cursor, "updated");
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("question_id", id);
        cv.put("survey_id", surveyId);
        cv.put("name", name);
        cv.put("description", description);
        cv.put("type", type);
        cv.put("min_selections", minSelections);
        cv.put("max_selections", maxSelections);
        cv.put("points", points);
        cv.put("survey_display_order", displayOrder);
        // A null list stays a null column instead of becoming the JSON text null. A new Gson is
        // created on each call.
        cv.put("options", options != null ? new Gson().toJson(options) : null);
        // A null updated is stored as 0L, not as null. An updated one second past the epoch is
        // stored as 1000.
        cv.put("updated", updated != null ? updated.getTime() : 0L);
        return cv;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "SurveyQuestion{" +
                "id='" + id + '\'' +
                ", surveyId='" + surveyId + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                '}';
    }
}
