/*
 * Wraps one ApiSyncStatus value, fixed at construction by the final field and returned unchanged.
 */
package me.welretor.events;

public class ApiSyncEvent {
    private final ApiSyncStatus mApiSyncStatus;

    public ApiSyncEvent(ApiSyncStatus leadSyncStatus) {
        mApiSyncStatus = leadSyncStatus;
    }

    public ApiSyncStatus getApiSyncStatus() {
        return mApiSyncStatus;
    }
}
