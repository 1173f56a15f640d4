package me.welretor.ui.requestmeeting;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.services.RequestMeetingService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.dao.MeetingDAO;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.CreateMeetingResponse;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.model.MeetingRequestResponse;
import me.welretor.model.User;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * The exhibitor API side of a meeting request (RequestMeetingActivity and its fragments): the free time slots
 * of the person to meet, and the request itself.
 * <p/>
 * The free slots are kept here (null while they load) and posted on the EventBus as a
 * {@link RequestMeetingEvent#MEETING_TIME_EVENT} with the list of slot start times, or with null when they
 * could not be loaded. A request that went through is cached with the meeting as the server answers it, so the
 * agenda and the meeting list show it.
 */
public class MeetingRequestHandler {

    private static final String TAG = MeetingRequestHandler.class.getSimpleName();

    /** Hears how a meeting request ended. */
    public interface MeetingRequestListener {
        void onMeetingRequested(Meeting meeting);

        void onMeetingRequestFailed(ResponseException error);
    }

    /**
     * mInvitee follows the latest availability call. Slots null with the failed flag false means
     * loading; slots null with the flag true means failed.
     */
    private final User mCurrentUser;
    private User mInvitee;
    private List<Date> mAvailableTimeSlots;
    private boolean mAvailabilityFailed;

    public MeetingRequestHandler(User currentUser) {
        this(currentUser, null);
    }

    public MeetingRequestHandler(User currentUser, User invitee) {
        mCurrentUser = currentUser;
        mInvitee = invitee;
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    /** The person whose free time slots were last asked for. */
    public User getInvitee() {
        return mInvitee;
    }

    /** The start times of the invitee's free slots, earliest first; null while they load or when they failed. */
    public List<Date> getAvailableTimeSlots() {
        return mAvailableTimeSlots;
    }

    public boolean hasAvailabilityFailed() {
        return mAvailabilityFailed;
    }

    /**
     * Asks the exhibitor API for the invitee's free slots of the given length.
     */
    public void getMeetingAvailability(final User invitee, int timeSlotMinutes) {
        // State is reset before the call, so the getters report "loading" and slots of the
        // previous person never show.
        mInvitee = invitee;
        mAvailableTimeSlots = null;
        mAvailabilityFailed = false;
        // Without a user id no call is made. Subscribers still get the null failure event.
        if (invitee == null || StringUtils.isBlank(invitee.getUserId())) {
            onAvailabilityFailed("no invitee");
            return;
        }
        getService().getMeetingAvailability(invitee.getUserId(), String.valueOf(timeSlotMinutes),
                new NetworkRequestCallBack<MeetingRequestResponse>() {
                    @Override
                    protected void handleResponse(ApiResponse<MeetingRequestResponse> response) {
                        // Reference identity only: an answer for an earlier invitee is dropped. A
                        // newer call with the same User object does not discard the older answer.
                        if (invitee != mInvitee) {
                            return; // another person was chosen meanwhile
                        }
                        List<Date> slots = new ArrayList<>();
                        // A missing body or list becomes an empty list, meaning "no free slots",
                        // not a failure.
                        if (response.getValue() != null && response.getValue().getValue() != null) {
                            for (Date slot : response.getValue().getValue()) {
                                if (slot != null) {
                                    slots.add(slot);
                                }
                            }
                        }
                        // Dates sort chronologically, so the picker lists the earliest slot first.
                        Collections.sort(slots);
                        mAvailableTimeSlots = slots;
                        EventBus.getDefault().post(new RequestMeetingEvent<List<Date>>(slots, RequestMeetingEvent.MEETING_TIME_EVENT));
                    }

                    @Override
                    protected void handleServerError(ResponseException error) {
                        // A stale error is ignored, the same way a stale answer is.
                        if (invitee == mInvitee) {
                            onAvailabilityFailed(error.getMessage());
                        }
                    }

                    @Override
                    protected void handleNoNetwork(ResponseException error) {
                        // No network counts as a failed load. Tapping the time row then asks
                        // again.
                        handleServerError(error);
                    }
                });
    }

    /**
     * Sends the meeting request. On success the meeting gets its id and the listener hears of it.
     */
    public void requestMeeting(final Meeting meeting, final MeetingRequestListener listener) {
        getService().createMeeting(meeting, new NetworkRequestCallBack<CreateMeetingResponse>() {
            @Override
            protected void handleResponse(ApiResponse<CreateMeetingResponse> response) {
                // The id may be absent. The request still counts as sent, and cacheMeeting skips a
                // blank id.
                String meetingId = response.getValue() != null ? response.getValue().getValue() : null;
                meeting.setMeetingID(meetingId);
                cacheMeeting(meetingId);
                listener.onMeetingRequested(meeting);
            }

            @Override
            protected void handleServerError(ResponseException error) {
                DDLog.e(TAG, "Meeting request failed", error);
                listener.onMeetingRequestFailed(error);
            }

            @Override
            protected void handleNoNetwork(ResponseException error) {
                // Unlike a server error, a lack of network is not logged.
                listener.onMeetingRequestFailed(error);
            }
        });
    }

    private void onAvailabilityFailed(String reason) {
        DDLog.w(TAG, "No meeting availability: " + reason);
        mAvailabilityFailed = true;
        // Null data marks failure, which subscribers must keep apart from an empty list (nothing
        // free).
        EventBus.getDefault().post(new RequestMeetingEvent<List<Date>>(null, RequestMeetingEvent.MEETING_TIME_EVENT));
    }

    private void cacheMeeting(String meetingId) {
        if (StringUtils.isBlank(meetingId)) {
            return;
        }
        // Fetches the meeting as the server stored it and writes it locally. Only a response is
        // handled here.
        ServerApi.getMeeting(meetingId, new NetworkRequestCallBack<MeetingModel>() {
            @Override
            protected void handleResponse(ApiResponse<MeetingModel> response) {
                if (response.getValue() != null) {
                    // Uses the application context, since the handler holds no screen and the
                    // request screen may be closed by then.
                    new MeetingDAO().insertOrUpdateMeeting(WelreTorApplication.getInstance(), response.getValue());
                }
            }
        });
    }

    private static RequestMeetingService getService() {
        return ServerApi.getProvider().getRequestMeetingService();
    }
}
