/*
 * Carries one message string, given at construction and returned unchanged by getMessage.
 */
package me.welretor.events;

public class UnexpectedDowntimeNoPurgeEvent {
    private String message;

    public UnexpectedDowntimeNoPurgeEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
