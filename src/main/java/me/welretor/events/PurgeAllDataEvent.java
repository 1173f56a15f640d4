/*
 * Carries a single message string, given at construction and read through getMessage.
 */
package me.welretor.events;

public class PurgeAllDataEvent {
    private String message;

    public PurgeAllDataEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
