package me.welretor.model.activityfeed;

import java.io.Serializable;

/**
 * Base of the user actions carried in an activity context (badge awarded, check-in, follow).
 */
public class BaseUserAction implements Serializable {

    /**
     * Declares no fields; any data of an action belongs to subclasses.
     */
    private static final long serialVersionUID = 1L;
}
