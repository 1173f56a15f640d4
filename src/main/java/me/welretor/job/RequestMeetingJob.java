/*
 * Sends a message body about one item to the server through a job that persists and needs the
 * network. It reports progress with JobStatusEvents: SYNCING before the call, then ERROR or
 * SYNC_COMPLETE from the callback. No local state is touched, so a failure only produces the ERROR
 * event. Its group string is the same as FollowerJob's group, so the queue groups these jobs with
 * follow and unfollow jobs.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiSyncStatus;
import me.welretor.model.ItemMessage;

public class RequestMeetingJob extends Job {

    public static final String FOLLOWER_ACTION = "follower_action";


    public String mItemId;
    public String mBody;


    public RequestMeetingJob(String itemId, String body) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(FOLLOWER_ACTION));
        mItemId = itemId;
        mBody = body;
    }

    @Override
    public void onAdded() {
        // nothing to do here
    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNCING, this));
        ServerApi.sendMessage(mItemId, mBody, new NetworkRequestCallBack<ItemMessage>() {
            @Override
            protected void handleServerError(ResponseException responseException) {
                super.handleServerError(responseException);
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, RequestMeetingJob.this));
            }

            @Override
            protected void handleResponse(ApiResponse<ItemMessage> response) {
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, RequestMeetingJob.this));
            }
        });

    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A thrown failure is not retried and posts no ERROR event.
        return false;
    }

}
