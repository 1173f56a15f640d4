package me.welretor.events;

/**
 * Generic event carrying only its type, e.g. "shouldRefresh" for the activity feed.
 */
public class Event {
    private final String eventType;

    public Event(String eventType) {
        // Set once and never changed; the type string is the whole content of the event.
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }
}
