/*
 * Models a survey attached to an item or applying globally, with its name, description, questions
 * and the current user's progress flags. It is rebuilt from a stored cursor row and written back
 * through getContentValues. That method stores the descriptive fields and the global flag, but not
 * the questions or the completed and started flags.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;
import java.util.List;

/**
 * Representation of a remote API surveys object
 */
public class Survey extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String applicationId;

    private String name;

    private String description;

    private List<SurveyQuestion> questions;

    private String itemId;

    /**
     * Per-user progress state read from the row and exposed as isCompletedByCurrentUser.
     */
    private boolean completed;

    private boolean started;

    private boolean isGlobal;

    /**
     * Column order: 1 applicationId, 4 id, 5 updated millis, 6 name, 7 description, 8 itemId, with
     * flags in columns 2, 3 and 9. questions is not read and stays null.
     */
    public Survey(Cursor cursor) {
        this.id = cursor.getString(4);
        this.itemId = cursor.getString(8);
        this.applicationId = cursor.getString(1);
        this.name = cursor.getString(6);
        this.description = cursor.getString(7);
        this.updated = new Date(cursor.getLong(5));
        // A null completed or started column means false, and any non-zero value means true, so 2
        // reads as true.
        if (cursor.isNull(2)) {
            this.completed = false;
        } else {
            this.completed = cursor.getInt(2) != 0;
        }
        if (cursor.isNull(3)) {
            this.started = false;
        } else {
            this.started = cursor.getInt(3) != 0;
        }
        // Stricter than the two flags above: only exactly 1 counts as global, so 2 reads as false.
        this.isGlobal = cursor.getInt(9) == 1;
    }

    /**
     * @return the applicationId
     */
    public String getApplicationId() {
        return applicationId;
    }

    /**
     * @param applicationId the applicationId to set
     */
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the questions
     */
    public List<SurveyQuestion> getQuestions() {
        return questions;
    }

    /**
     * @param questions the questions to set
     */
    public void setQuestions(List<SurveyQuestion> questions) {
        this.questions = questions;
    }

    /**
     * @return the itemId
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * @param itemId the itemId to set
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public boolean isCompletedByCurrentUser() {
        return completed;
    }

    public void setCompletedByCurrentUser(boolean completedByCurrentUser) {
        this.completed = completedByCurrentUser;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isGlobal() {
        return isGlobal;
    }

    public void setGlobal(boolean isGlobal) {
        this.isGlobal = isGlobal;
    }

    /**
     * getUpdated must return non-null because its getTime is stored. A Survey built from a cursor
     * always has it set.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("survey_id", getId());
        cv.put("application_id", getApplicationId());
        cv.put("name", getName());
        cv.put("description", getDescription());
        cv.put("updated", getUpdated().getTime());
        cv.put("item_id", getItemId());
        // Stored as a boolean value; the cursor constructor reads it back by comparing the column
        // to 1.
        cv.put("is_global", isGlobal);
        return cv;
    }

    @Override
    public String toString() {
        return "Survey{" +
                "id='" + id + '\'' +
                ", itemId='" + itemId + '\'' +
                ", applicationId='" + applicationId + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", completed=" + completed +
                ", started=" + started +
                ", isGlobal=" + isGlobal +
                ", questions=" + questions +
                '}';
    }
}
