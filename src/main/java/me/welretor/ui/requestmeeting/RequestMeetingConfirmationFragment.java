/*
 * Shows the last page of a meeting request from the Meeting and invitee name that createInstance
 * puts in the fragment's arguments, so they survive recreation. onViewCreated reads them back and
 * fills the invitee image, message, time and location. The done button and the back key both go
 * through onBackPressed, which finishes the activity.
 */
package me.welretor.ui.requestmeeting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.model.Meeting;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.meetings.MeetingDetailsFragment;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * "Request sent": the last page of a meeting request, with whom and when. Done, back and up close the
 * request screen.
 */
public class RequestMeetingConfirmationFragment extends BaseFragment {

    public static final String REQUEST = "REQUEST";
    private static final String INVITEE_NAME = "INVITEE_NAME";

    public static RequestMeetingConfirmationFragment createInstance(Meeting meeting, String inviteeName) {
        Bundle args = new Bundle();
        // putSerializable needs Meeting to be Serializable; the view reads it back in
        // onViewCreated.
        args.putSerializable(REQUEST, meeting);
        args.putString(INVITEE_NAME, inviteeName);

        RequestMeetingConfirmationFragment fragment = new RequestMeetingConfirmationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFlockActionBar();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.request_meeting_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setFlockActionBarTitle(R.string.request_sent);
        // A null meeting leaves the image, message, time and location with their layout contents;
        // only the done button is wired.
        Meeting meeting = (Meeting) getArguments().getSerializable(REQUEST);
        String inviteeName = getArguments().getString(INVITEE_NAME);

        CircularPersonView inviteeImage = (CircularPersonView) view.findViewById(R.id.request_confirmation_invitee_image);
        TextView message = (TextView) view.findViewById(R.id.request_confirmation_message);
        TextView time = (TextView) view.findViewById(R.id.request_confirmation_time);
        TextView location = (TextView) view.findViewById(R.id.request_confirmation_location);

        if (meeting != null) {
            if (meeting.getMeetingRequestee() != null) {
                // The image is set only when a requestee is known, otherwise it keeps its layout
                // state.
                inviteeImage.setUserData(meeting.getMeetingRequestee(), 1, getViewTrackerConstant());
            }
            // defaultString turns a missing name into an empty string, so the message never shows
            // null.
            message.setText(getString(R.string.request_meeting_sent_message, StringUtils.defaultString(inviteeName)));
            // Uses the same time formatting as the meeting details screen.
            time.setText(MeetingDetailsFragment.formatMeetingTime(view.getContext(), meeting));
            if (StringUtils.isNotBlank(meeting.getLocation())) {
                location.setText(getString(R.string.location_title, meeting.getLocation()));
            } else {
                // A blank location hides the row instead of showing an empty location label.
                location.setVisibility(View.GONE);
            }
        }

        view.findViewById(R.id.request_confirmation_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done behaves exactly like the back key.
                onBackPressed();
            }
        });
    }

    @Override
    public String getViewTrackerConstant() {
        return "meetingRequestSent";
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        // Reports the key as handled after finishing the activity.
        onBackPressed();
        return true;
    }

    /** The request is done: close the request screen. */
    public void onBackPressed() {
        // getActivity is null once the fragment is detached; then nothing happens.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
