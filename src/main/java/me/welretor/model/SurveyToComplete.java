package me.welretor.model;

import java.io.Serializable;

import me.welretor.analytics.TrackerHelper;

/**
 * A survey the user has not completed yet, as listed by the "surveys to complete" activity card.
 */
public class SurveyToComplete implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * There are no setters; Gson fills these from the card.
     */
    private String surveyId;
    private String surveyName;
    private int surveyPoints;
    private String itemId;
    private String itemName;

    public String getSurveyId() {
        return surveyId;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public int getSurveyPoints() {
        return surveyPoints;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    /** The survey (and its item, if any) as reported in metrics. */
    public TrackerHelper.TrackedSurvey getTrackedSurvey() {
        // Only surveyId and itemId are tracked; itemId is passed on even when null.
        TrackerHelper.TrackedSurvey trackedSurvey = new TrackerHelper.TrackedSurvey(surveyId);
        trackedSurvey.setItemId(itemId);
        return trackedSurvey;
    }
}
