/*
 * Serializable response wrapper that carries a list of Showup records through a single bean
 * property.
 */
package me.welretor.api.model.v2.responses;

import java.io.Serializable;
import java.util.List;

import me.welretor.model.Showup;

public class ShowupSupplementResponse implements Serializable
{
    /**
     * Fixed version id that Java serialization checks when it reads instances back.
     */
    private static final long serialVersionUID = 1L;

    private List<Showup> showUps;

    /**
     * The showup data
     *
     * @return List<Showup>
     */
    public List<Showup> getShowUps() {
        return showUps;
    }
    public void setShowUps(List<Showup> showUps) {
        this.showUps = showUps;
    }
}
