package me.welretor.model;

import java.io.Serializable;

/**
 * The context of a satisfaction question activity card.
 */
public class Satisfaction implements Serializable {

    /**
     * Holds no fields, so any context data of the card is ignored when parsed.
     */
    private static final long serialVersionUID = 1L;
}
