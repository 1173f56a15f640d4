/*
 * Shows one meeting from the fragment arguments and lets the signed-in user accept it here, or
 * move on to the decline and cancel screens. onViewCreated reads the meeting, finds the views and
 * calls bindMeeting, which picks the visible buttons from the user's role and the invite status.
 * Accepting sets mAcceptInProgress, rebinds to show the progress bar and queues a background
 * RespondMeetingJob. The job's outcome returns as a RequestMeetingEvent on the EventBus, which is
 * registered from onCreate to onDestroy. onEventMainThread then either marks the meeting accepted
 * or sends the user to an error screen.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ResponseException;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.RespondMeetingJob;
import me.welretor.model.Admin;
import me.welretor.model.Meeting;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.requestmeeting.RequestErrorFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * One meeting (argument "REQUEST", a Meeting): the other person, when, where, why and its status. The invitee
 * of a pending meeting can accept it or decline it (MeetingDeclineFragment); an accepted meeting, or a pending
 * one the user asked for, can be canceled (MeetingCancelFragment).
 */
public class MeetingDetailsFragment extends BaseFragment {

    /**
     * Argument key under which the Meeting is stored as a Serializable; onViewCreated ends the
     * activity when it is absent.
     */
    public static final String REQUEST = "REQUEST";

    /** Invite status of the meeting's member (the invitee). */
    private static final int PENDING = 0;
    private static final int ACCEPTED = 1;
    private static final int DECLINED = 2;
    private static final int CANCELED = 3;

    /**
     * Set from the arguments in onViewCreated, so it is null before then; the event handler and
     * the error path change its invite status in place instead of reloading it.
     */
    private Meeting mMeeting;
    /**
     * True from the moment an accept job is queued until its success or failure event arrives.
     * While it is true, bindMeeting shows the progress bar and hides all three buttons, and
     * onEventMainThread handles events only while it is true.
     */
    private boolean mAcceptInProgress;

    private View mProgressBar;
    private View mAcceptButton;
    private View mDeclineButton;
    private View mCancelButton;
    private TextView mStatus;

    /**
     * The status of a meeting as its invitee answered it, worded for the signed-in user.
     *
     * @param meetingMemberId the invitee's user id
     * @param statusId        the invitee's invite status: 0 pending, 1 accepted, 2 declined, 3 canceled
     */
    public static String getMeetingStatus(Context context, String meetingMemberId, int statusId) {
        // Accepted, declined and canceled read the same for everyone; only pending depends on who
        // is looking, and any unknown status is treated as pending.
        switch (statusId) {
            case ACCEPTED:
                return context.getString(R.string.meeting_status_confirmed);
            case DECLINED:
                return context.getString(R.string.declined_meeting_status);
            case CANCELED:
                return context.getString(R.string.meeting_canceled_title);
            case PENDING:
            default:
                // For a pending meeting, a signed-in invitee gets the "your pending" wording and
                // anyone else gets the "their response" wording; a blank member id never matches.
                if (StringUtils.isNotBlank(meetingMemberId) && meetingMemberId.equals(StateManager.getUserId(context))) {
                    return context.getString(R.string.your_pending_meeting_status);
                }
                return context.getString(R.string.meeting_status_pending_their_response);
        }
    }

    /** The day and time span of a meeting in the event's time zone, e.g. "Tue, May 05, 10:00AM – 10:30AM". */
    public static String formatMeetingTime(Context context, Meeting meeting) {
        // Without a start time there is no range to show, so an empty string is returned.
        Date start = meeting.getTime();
        if (start == null) {
            return "";
        }
        Date end = meeting.getEndTime();
        // With no end time, the end is derived from the length: a 10:00 start with getMinutes() of
        // 30 gives 10:30, and Calendar.add rolls into the next day if needed.
        if (end == null) {
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(start);
            endTime.add(Calendar.MINUTE, meeting.getMinutes());
            end = endTime.getTime();
        }
        // The day part comes from getDay when it is set, otherwise from the start time itself.
        Date day = meeting.getDay() != null ? meeting.getDay() : start;
        // The event configuration's time zone is used when there is one; with no config or no
        // zone, formatDate falls back to the DateUtils overload without a zone.
        Admin event = CloudConfigFileManager.getEventConfig(context);
        String timeZone = event != null ? event.getTimeZone() : null;
        return context.getString(R.string.short_date_format,
                formatDate(DateUtils.DATE_FORMAT.SHORT_DATE_MONTH_DAY_FORMAT, day, timeZone),
                formatDate(DateUtils.DATE_FORMAT.TIME_FORMAT, start, timeZone),
                formatDate(DateUtils.DATE_FORMAT.TIME_FORMAT, end, timeZone));
    }

    /**
     * Picks the zoned or the unzoned DateUtils overload, depending on whether timeZone is null.
     */
    private static String formatDate(DateUtils.DATE_FORMAT format, Date date, String timeZone) {
        return timeZone != null ? DateUtils.getDateString(format, date, timeZone) : DateUtils.getDateString(format, date);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFlockActionBar();
        // The isRegistered guard avoids registering twice, which EventBus rejects; the fragment
        // stays registered until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setFlockActionBarTitle(R.string.meeting_details_title);
        // This must run before bindMeeting and the click listeners, because they all dereference
        // mMeeting.
        mMeeting = (Meeting) getArguments().getSerializable(REQUEST);
        // With no meeting there is nothing to show, so the user is told and the hosting activity
        // is finished.
        if (mMeeting == null) {
            Toast.makeText(getContext(), getString(R.string.meeting_missing_error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        mProgressBar = view.findViewById(R.id.meeting_details_progress);
        mStatus = (TextView) view.findViewById(R.id.meeting_details_status);
        mAcceptButton = view.findViewById(R.id.meeting_details_accept_button);
        mDeclineButton = view.findViewById(R.id.meeting_details_decline_button);
        mCancelButton = view.findViewById(R.id.meeting_details_cancel_button);

        // bindMeeting sets the button visibility, which decides which of the three listeners below
        // can be reached.
        bindMeeting(view);

        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAction("meetingAcceptButton");
                acceptMeeting();
            }
        });
        mDeclineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAction("meetingDeclineMeetingButton");
                // Decline is not sent from here; its own screen gets this meeting object.
                nextFragment(MeetingDeclineFragment.createInstance(mMeeting), true);
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAction("meetingCancelButton");
                nextFragment(MeetingCancelFragment.createInstance(mMeeting), true);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Mirrors the guarded registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public String getViewTrackerConstant() {
        return "meetingDetailsSet";
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RequestMeetingEvent<Meeting> event) {
        // Events that arrive while no accept started here is pending are ignored.
        if (!mAcceptInProgress) {
            return;
        }
        switch (event.getEventType()) {
            case RequestMeetingEvent.ACCEPT_MEETING_SUCCESS_EVENT:
                // On success the status is set to accepted locally. Rebinding, when the view still
                // exists, hides the progress bar and shows cancel, because an accepted meeting can
                // be canceled.
                mAcceptInProgress = false;
                mMeeting.setInviteStatusID(ACCEPTED);
                if (getView() != null) {
                    bindMeeting(getView());
                }
                break;
            case RequestMeetingEvent.ACCEPT_MEETING_FAILURE_EVENT:
                // The flag is cleared before handleRequestError rebinds, so the buttons come back;
                // the server exception is taken from the event data when there is any.
                mAcceptInProgress = false;
                ResponseException exception = event.getData() != null ? event.getData().getResponseException() : null;
                handleRequestError(exception);
                break;
            default:
                break;
        }
    }

    private void bindMeeting(View view) {
        String currentUserId = StateManager.getUserId(view.getContext());
        User requestor = mMeeting.getMeetingRequestor();
        User requestee = mMeeting.getMeetingRequestee();
        // Each role is false when the signed-in user id or that person is missing.
        boolean isRequestor = requestor != null && currentUserId != null && currentUserId.equals(requestor.getUserId());
        boolean isInvitee = requestee != null && currentUserId != null && currentUserId.equals(requestee.getUserId());
        // The requestee is shown when the user asked for the meeting; otherwise the requestor is
        // shown, which is also the case when the user is neither.
        User otherPerson = isRequestor ? requestee : requestor;

        CircularPersonView personImage = (CircularPersonView) view.findViewById(R.id.meeting_details_person_image);
        TextView personName = (TextView) view.findViewById(R.id.meeting_details_person_name);
        TextView personTitle = (TextView) view.findViewById(R.id.meeting_details_person_title);
        // When the other person is unknown, the image, name and title keep what the layout holds.
        if (otherPerson != null) {
            personImage.setUserData(otherPerson, 1, getViewTrackerConstant());
            personName.setText(otherPerson.getName());
            personTitle.setText(joinNonBlank(otherPerson.getTitle(), otherPerson.getCompany()));
        }

        ((TextView) view.findViewById(R.id.meeting_details_time)).setText(formatMeetingTime(view.getContext(), mMeeting));
        setTextOrHide((TextView) view.findViewById(R.id.meeting_details_location),
                StringUtils.isNotBlank(mMeeting.getLocation()) ? getString(R.string.location_title, mMeeting.getLocation()) : null);
        setTextOrHide((TextView) view.findViewById(R.id.meeting_details_reason), mMeeting.getReason());

        int status = mMeeting.getInviteStatusID();
        // The requestee's id is passed because only the invitee gets the "your pending" wording.
        String statusText = getMeetingStatus(view.getContext(), requestee != null ? requestee.getUserId() : null, status);
        mStatus.setText(getString(R.string.meeting_status) + ": " + statusText);

        mProgressBar.setVisibility(mAcceptInProgress ? View.VISIBLE : View.GONE);
        // Accept and decline show only for the invitee of a pending meeting. Cancel shows for the
        // requestor of a pending meeting, or for anyone on an accepted one. All three are hidden
        // while an accept is in flight. For example, status 1 with the user as invitee shows only
        // cancel.
        boolean canAnswer = status == PENDING && isInvitee && !mAcceptInProgress;
        boolean canCancel = ((status == PENDING && isRequestor) || status == ACCEPTED) && !mAcceptInProgress;
        mAcceptButton.setVisibility(canAnswer ? View.VISIBLE : View.GONE);
        mDeclineButton.setVisibility(canAnswer ? View.VISIBLE : View.GONE);
        mCancelButton.setVisibility(canCancel ? View.VISIBLE : View.GONE);
    }

    private void acceptMeeting() {
        // When offline, no job is queued and the same trouble-syncing screen as a failed request
        // opens at once.
        if (!Utils.isNetworkConnected(getActivity())) {
            nextFragment(RequestErrorFragment.createInstance(getString(R.string.trouble_syncing_title),
                    getString(R.string.trouble_syncing_message), mMeeting, 2), true);
            return;
        }
        // The flag is set and the view rebound before the job is queued, so the buttons hide at
        // once and a second tap cannot queue another job.
        mAcceptInProgress = true;
        bindMeeting(getView());
        // The result comes back only as a RequestMeetingEvent, which onEventMainThread handles.
        ApiJobManager.getInstance(getActivity()).addJobInBackground(
                new RespondMeetingJob(mMeeting.getMeetingID(), true, null, false, false));
    }

    private void handleRequestError(ResponseException exception) {
        // Rebinding restores the buttons, because mAcceptInProgress is already false.
        if (getView() != null) {
            bindMeeting(getView());
        }
        // A detached fragment cannot use getString or nextFragment, so the method stops here.
        if (!isAdded()) {
            return;
        }
        // 10005: the meeting has been canceled meanwhile
        if (exception != null && exception.getErrorCode() == 10005) {
            // Marked canceled locally, so a rebind of this screen shows none of the three buttons.
            mMeeting.setInviteStatusID(CANCELED);
            nextFragment(RequestErrorFragment.createInstance(getString(R.string.meeting_canceled_title),
                    getString(R.string.error_meeting_canceled_message), mMeeting, 4), true);
        } else {
            // Any other failure, including no exception at all, shows the trouble-syncing screen.
            nextFragment(RequestErrorFragment.createInstance(getString(R.string.trouble_syncing_title),
                    getString(R.string.trouble_syncing_message), mMeeting, 2), true);
        }
    }

    /**
     * Every action metric carries this screen's tracker name and the meeting id, so mMeeting must
     * already be set.
     */
    private void trackAction(String identifier) {
        MetricBuilder.create("action", identifier)
                .addMetadata("View", getViewTrackerConstant())
                .addMetadata("MeetingId", mMeeting.getMeetingID())
                .track();
    }

    private static void setTextOrHide(TextView textView, String text) {
        if (StringUtils.isNotBlank(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins with ", " and skips blank parts: ("Engineer", "") gives "Engineer", and (null, null)
     * gives "".
     */
    private static String joinNonBlank(String first, String second) {
        if (StringUtils.isBlank(first)) {
            return StringUtils.defaultString(second);
        }
        if (StringUtils.isBlank(second)) {
            return first;
        }
        return first + ", " + second;
    }
}
