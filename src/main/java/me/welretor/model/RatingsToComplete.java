package me.welretor.model;

import java.io.Serializable;

/**
 * The context of a "ratings to complete" activity card.
 */
public class RatingsToComplete implements Serializable {

    /**
     * Holds no fields, so any context data of the card is ignored when parsed.
     */
    private static final long serialVersionUID = 1L;
}
