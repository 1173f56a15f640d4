package me.welretor.model;

import java.io.Serializable;

/**
 * One entry of the event colours in the event configuration (kept by StateManager.setColors): its
 * name ("Primary", "Secondary", ...) and its value as a hex colour string ("#1E5A8C").
 */
public class Colors implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * The colour stays text as received; it is not parsed or checked here.
     */
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
