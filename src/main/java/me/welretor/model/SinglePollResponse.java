package me.welretor.model;

/**
 * The server's record of one answer to a poll, returned when the user answers.
 */
public class SinglePollResponse extends BaseModel {

    /**
     * Adds no fields, so only the inherited ones are read from the answer.
     */
    private static final long serialVersionUID = 1L;
}
