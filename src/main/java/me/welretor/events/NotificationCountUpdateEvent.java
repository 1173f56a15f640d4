package me.welretor.events;

/**
 * Sticky event with the number of unread notifications.
 */
public class NotificationCountUpdateEvent {
    private final int count;

    public NotificationCountUpdateEvent(int count) {
        // Fixed at construction, so a changed count needs a new event.
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
