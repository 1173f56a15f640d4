/*
 * Groups two empty marker types whose class alone tells an alarm was added or canceled.
 */
package me.welretor.events;

public class AgendaAlarmEvents {
    public static class AgendaAlarmAddedEvent {
    }
    public static class AgendaAlarmCanceledEvent {
    }
}
