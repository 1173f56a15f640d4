package me.welretor.model.activityfeed;

import java.io.Serializable;

/**
 * The rating carried in the context of an "item rated" activity.
 */
public class Rating implements Serializable {

    /**
     * Has no fields, so deserializing a rating keeps none of its values.
     */
    private static final long serialVersionUID = 1L;
}
