/*
 * Sends a message to one user through a job that persists, needs the network and is queued in the
 * "mail_user_action" group. It keeps no local state. onRun posts SYNCING, and the server callback
 * then posts ERROR or SYNC_COMPLETE. Each status is wrapped in a JobStatusEvent that carries this
 * job, so listeners can match the status to the request that produced it.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.requests.UserMessage;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiSyncStatus;

public class MailUserJob extends Job {

    /**
     * This field is public, so it can be read from the job carried by a JobStatusEvent, unlike the
     * message.
     */
    public String mUserId;
    private String mMessage;

    public MailUserJob(String userId, String message) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("mail_user_action"));
        mUserId = userId;
        mMessage = message;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNCING, this));
        ServerApi.mailUser(mUserId, mMessage, new NetworkRequestCallBack<UserMessage>() {
            @Override
            protected void handleServerError(ResponseException responseException) {
                super.handleServerError(responseException);
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, MailUserJob.this));
            }

            @Override
            protected void handleResponse(ApiResponse<UserMessage> response) {
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, MailUserJob.this));
            }
        });
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A thrown failure ends the job with no retry and posts no ERROR event. Only server errors
        // that reach the callback post ERROR.
        return false;
    }
}
