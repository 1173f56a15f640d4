package me.welretor.model;

/**
 * Attaches a survey to an item (data dump); stored as a row of the survey_reference table.
 */
public class SurveyItemMapping extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Both ids are needed to form a survey_reference row; there are no setters.
     */
    private String surveyId;
    private String itemId;

    public String getSurveyId() {
        return surveyId;
    }

    public String getItemId() {
        return itemId;
    }
}
