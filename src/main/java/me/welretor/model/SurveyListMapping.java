/*
 * Links one survey to one list by id and turns the link into a row with mapping id, survey id and
 * list id columns.
 */
package me.welretor.model;

import android.content.ContentValues;

public class SurveyListMapping extends BaseModel {
    private static final long serialVersionUID = 1L;
    private String surveyId;
    private String listId;


    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // This is the inherited id of the mapping record itself, not the survey's id.
        cv.put("list_mapping_id", id);
        cv.put("survey_id", surveyId);
        cv.put("list_id", listId);
        return cv;
    }

    @Override
    public String toString() {
        return "SurveyListMapping{" +
                "surveyId=" + surveyId +
                ", listId=" + listId +
                '}';
    }
}
