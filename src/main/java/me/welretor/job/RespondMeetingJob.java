/*
 * Sends the user's reply to a meeting through a job that persists and needs the network. The reply
 * is a cancellation when the cancel flag is set, and otherwise an accept or a decline. onRun posts
 * a SYNCING JobStatusEvent. The callback then posts SYNC_COMPLETE or ERROR, together with a
 * RequestMeetingEvent that names the exact outcome. On success, the local invite status is updated
 * through MeetingDAO. On failure, the posted event carries a Meeting that holds only the meeting
 * id and the server exception.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.dao.MeetingDAO;
import me.welretor.events.ApiSyncStatus;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.Meeting;

public class RespondMeetingJob extends Job {

    public static final String RESPOND_MEETING_ACTION = "respond_meeting_user_action";

    private String mMeetingID;
    private boolean mIsAccept;
    /**
     * When this is true, mIsAccept is ignored and the cancel call is made instead.
     */
    private boolean mIsCancel;
    /**
     * Sent only with a cancellation.
     */
    private String mReason;
    /**
     * Passed only to the cancel call.
     */
    private boolean mIsEventOrganizer;

    public RespondMeetingJob(String meetingId, boolean accept, String reason, boolean isEventOrganizer, boolean cancel) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(RESPOND_MEETING_ACTION));
        mMeetingID = meetingId;
        mIsAccept = accept;
        mReason = reason;
        mIsEventOrganizer = isEventOrganizer;
        mIsCancel = cancel;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNCING, this));
        if (mIsCancel) {

            ServerApi.cancelMeeting(mMeetingID, mReason, mIsEventOrganizer, new NetworkRequestCallBack<Boolean>() {
                @Override
                protected void handleServerError(ResponseException responseException) {
                    super.handleServerError(responseException);
                    EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, RespondMeetingJob.this));
                    Meeting meeting = new Meeting();
                    meeting.setMeetingID(mMeetingID);
                    meeting.setResponseException(responseException);
                    EventBus.getDefault().post(new RequestMeetingEvent<>(meeting, RequestMeetingEvent.CANCEL_MEETING_FAILURE_EVENT));
                }

                @Override
                protected void handleResponse(ApiResponse<Boolean> response) {


                    final MeetingDAO meetingDAO = new MeetingDAO();
                    // The cancel branch is the only one that passes 1 as the last argument. Accept
                    // writes 1 and 0, and decline writes 2 and 0.
                    meetingDAO.updateMeetingInviteStatus(WelreTorApplication.getInstance(), mMeetingID, 3, 1);
                    // In this branch the database is updated before SYNC_COMPLETE is posted. The
                    // accept and decline branch posts the event first.
                    EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, RespondMeetingJob.this));
                    // Success events carry a null payload. Only failure events carry a Meeting.
                    EventBus.getDefault().post(new RequestMeetingEvent<>(null, RequestMeetingEvent.CANCEL_MEETING_SUCCESS_EVENT));
                }
            });
        } else {
            ServerApi.acceptOrDeclineMeeting(mMeetingID, mIsAccept, new NetworkRequestCallBack<Boolean>() {

                int isAccept = mIsAccept ? 1 : 0;

                @Override
                protected void handleResponse(ApiResponse<Boolean> response) {

                    // Posted before the local invite status is written, which is the reverse of
                    // the order in the cancel branch.
                    EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, RespondMeetingJob.this));

                    final MeetingDAO meetingDAO = new MeetingDAO();
                    // Accept and decline write different status values and post different success
                    // events. The failure handler below splits on the same flag.
                    if (mIsAccept) {
                        meetingDAO.updateMeetingInviteStatus(WelreTorApplication.getInstance(), mMeetingID, 1, 0);
                        EventBus.getDefault().post(new RequestMeetingEvent<>(null, RequestMeetingEvent.ACCEPT_MEETING_SUCCESS_EVENT));
                    } else {
                        meetingDAO.updateMeetingInviteStatus(WelreTorApplication.getInstance(), mMeetingID, 2, 0);
                        EventBus.getDefault().post(new RequestMeetingEvent<>(null, RequestMeetingEvent.DECLINE_MEETING_SUCCESS_EVENT));
                    }
                }

                @Override
                protected void handleServerError(ResponseException responseException) {
                    super.handleServerError(responseException);
                    EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, RespondMeetingJob.this));
                    // The failure payload holds only the meeting id and the exception, which lets
                    // listeners match the error to its meeting.
                    Meeting meeting = new Meeting();
                    meeting.setMeetingID(mMeetingID);
                    meeting.setResponseException(responseException);
                    if (mIsAccept) {
                        EventBus.getDefault().post(new RequestMeetingEvent<>(meeting, RequestMeetingEvent.ACCEPT_MEETING_FAILURE_EVENT));
                    } else {
                        EventBus.getDefault().post(new RequestMeetingEvent<>(meeting, RequestMeetingEvent.DECLINE_MEETING_FAILURE_EVENT));
                    }
                }
            });
        }

    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A thrown failure is not retried and posts no failure events.
        return false;
    }
}
