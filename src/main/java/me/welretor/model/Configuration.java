package me.welretor.model;

import java.io.Serializable;
import java.util.List;

/**
 * The configuration of an event: the tabs/grid of micro-apps, the event colours and the targets of
 * the update (check-in) screen.
 */
public class Configuration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gson leaves any list null when its key is absent, so callers check for null.
     */
    private List<Grid> grid;
    private List<Colors> colors;
    private List<UpdateObjects> updateObjects;

    public List<Grid> getGrid() {
        return grid;
    }

    public List<Colors> getColors() {
        return colors;
    }

    public List<UpdateObjects> getUpdateObjects() {
        return updateObjects;
    }
}
