/*
 * Reads one survey_reference row into a plain object whose started and completed flags, survey id
 * and item id can then be changed through setters. The Cursor constructor looks up each column by
 * name and uses null or 0 for a column that is missing or null, so cursors with a narrower
 * projection still work. No method here turns the object back into a row.
 */
package me.welretor.model;

import android.database.Cursor;

/**
 * Local progress of a survey for an item (or for the whole event): started and completed. A row of
 * the survey_reference table.
 */
public class SurveyReference {

    /**
     * Read from the row but has no setter, so only the Cursor constructor fills it.
     */
    private String itemMappingId;
    private String surveyId;
    private String itemId;
    private boolean started;
    private boolean completed;

    public SurveyReference() {
    }

    /** A reference from a row of the survey_reference table. */
    public SurveyReference(Cursor cursor) {
        this.itemMappingId = getString(cursor, "item_mapping_id");
        this.surveyId = getString(cursor, "survey_id");
        this.itemId = getString(cursor, "item_id");
        // Stored as integers. Any non-zero value reads as true, and 0, null or a missing column
        // reads as false.
        this.started = getInt(cursor, "started") != 0;
        // The column is named complete, not completed.
        this.completed = getInt(cursor, "complete") != 0;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for a column the cursor lacks. Checking for that first avoids
        // reading at index -1.
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    public String getItemMappingId() {
        return itemMappingId;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    public String toString() {
        return "SurveyReference{" +
                "itemMappingId='" + itemMappingId + '\'' +
                ", surveyId='" + surveyId + '\'' +
                ", itemId='" + itemId + '\'' +
                ", started=" + started +
                ", completed=" + completed +
                '}';
    }
}
