package me.welretor.model;

import java.io.Serializable;

/**
 * Something a check-in (post) is associated with, as carried by an activity feed item.
 */
public class CheckInAssociation implements Serializable {

    /**
     * There are no fields, so every association serializes as an empty JSON object.
     */
    private static final long serialVersionUID = 1L;
}
