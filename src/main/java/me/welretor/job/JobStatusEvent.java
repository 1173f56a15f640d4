/*
 * An event that pairs a sync status with the job it reports on, posted over the EventBus.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;

import me.welretor.events.ApiSyncStatus;

public class JobStatusEvent {
    public ApiSyncStatus mApiSyncStatus;
    public Job mJob;

    public JobStatusEvent(ApiSyncStatus status, Job job) {
        mApiSyncStatus = status;
        mJob = job;
    }
}
