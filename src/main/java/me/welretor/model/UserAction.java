package me.welretor.model;

/**
 * A user's action that is cached in the user_sync table. The ordinal is stored in the table's type
 * column, so new constants go at the end.
 */
public enum UserAction {
    /**
     * The ordinals run from 0 in this order: LIKE is stored as 0, FOLLOWER as 1, and so on.
     */
    LIKE,
    FOLLOWER,
    FOLLOWING,
    RATING,
    FAVORITE,
    SHOWUP,
    SURVEY_RESPONSE,
    POLL,
    SATISFACTION_RESPONSE
}
