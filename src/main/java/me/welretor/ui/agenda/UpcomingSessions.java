package me.welretor.ui.agenda;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.welretor.model.Showup;

/**
 * The "upcoming session" of an UPCOMING_SESSIONS activity-feed card (the Favorite of its ActivityContext): the next
 * session on the user's agenda with who else is attending. Gson model of the event API.
 */
public class UpcomingSessions implements Serializable {

    /**
     * Keep this at 1L as long as the serialized fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Gson fills these fields by name, so renaming one changes which JSON key is read.
     */
    private String id;
    private String name;
    private String location;
    private Date startTime;
    private int attendingCount;
    private List<Showup> attendees;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public Date getStartTime() {
        return startTime;
    }

    public int getAttendingCount() {
        return attendingCount;
    }

    /** Some of the attendees (their showups), never null. */
    public List<Showup> getAttendees() {
        // The field is null when the JSON has no attendees. An empty list lets callers iterate
        // without checking.
        return attendees != null ? attendees : Collections.<Showup>emptyList();
    }
}
