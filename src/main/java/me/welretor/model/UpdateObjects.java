package me.welretor.model;

import java.io.Serializable;

/**
 * A target offered by the update (check-in) screen: a topic or subject list with its icon.
 */
public class UpdateObjects implements Serializable {

    /**
     * Nothing here sets the fields; they get their values only when an instance is deserialized.
     */
    private static final long serialVersionUID = 1L;

    private String topicId;
    private String description;
    private String controller;
    private String icon;

    public String getTopicId() {
        return topicId;
    }

    public String getDescription() {
        return description;
    }

    public String getController() {
        return controller;
    }

    public String getIcon() {
        return icon;
    }
}
