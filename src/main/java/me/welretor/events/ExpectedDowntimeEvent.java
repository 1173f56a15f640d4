/*
 * Holds one message string, set by the constructor and returned by getMessage.
 */
package me.welretor.events;

public class ExpectedDowntimeEvent {
    private String message;

    public ExpectedDowntimeEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
