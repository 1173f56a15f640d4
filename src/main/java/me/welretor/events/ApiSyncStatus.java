/*
 * Lists the six sync states that ApiSyncEvent carries as its single value.
 */
package me.welretor.events;

public enum ApiSyncStatus {
    NO_NETWORK, NOTHING_TO_SYNC, SYNCING, ERROR, SYNC_COMPLETE, NOT_SYNCED
}
