package me.welretor.api.model.v2.requests;

/**
 * The server's record of an answer to a survey question, returned when the user answers.
 */
public class SurveyQuestionRequest {
}
