package me.welretor.model;

/**
 * The current user's answer to a survey question (user dump), for an item or for the event.
 */
public class SurveyQuestionResponse extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String questionId;
    /**
     * The item answered for; an answer for the event has no item.
     */
    private String itemId;

    public String getQuestionId() {
        return questionId;
    }

    public String getItemId() {
        return itemId;
    }
}
