package me.welretor.events;

/**
 * Posted once a data sync has finished, so that lists can refresh their empty views.
 */
public class DataSyncCompletedEvent {
}
