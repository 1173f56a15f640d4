/*
 * Drives the meeting request form on top of the MeetingRequestHandler that RequestMeetingActivity
 * owns. It reads either a person or an exhibitor with its booth staff from the arguments and asks
 * the handler for the invitee's free slots. Whenever the handler posts a RequestMeetingEvent on
 * the EventBus, bindTime redraws the time row and the send button. The handler is fetched from the
 * activity on each use, so in any other activity nothing loads and sending does nothing.
 * sendRequest builds a Meeting from the picked slot and the fields; the handler's callbacks then
 * push the confirmation page or a type 1 error page.
 */
package me.welretor.ui.requestmeeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ResponseException;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.Meeting;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.meetings.MeetingDetailsFragment;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * The meeting request form: whom to meet, one of their free time slots, where, and a message.
 * <ul>
 * <li>With a person (from a profile) the invitee is that person; RequestMeetingActivity has already asked for
 * their free slots.</li>
 * <li>With an exhibitor the invitee is one of its booth staff, picked in RequestMeetingBoothStaffFragment
 * (its choice arrives as a {@link RequestMeetingEvent#REQUESTEE_EVENT}); until then, or when "no specific
 * staff member" is picked, the first of the booth staff is asked. The booth is the default place.</li>
 * </ul>
 * The free slots arrive from the MeetingRequestHandler as a {@link RequestMeetingEvent#MEETING_TIME_EVENT}.
 * A request that went through leads to RequestMeetingConfirmationFragment; one that failed to a
 * RequestErrorFragment (type 1) that leads back here.
 */
public class RequestMeetingMainFragment extends BaseFragment implements MeetingRequestHandler.MeetingRequestListener {

    /**
     * Argument keys; createInstance writes them and onCreate reads them back.
     */
    private static final String INVITEE = "INVITEE";
    private static final String TARGETED_OFFER_ID = "targetedOfferID";
    private static final String EXHIBITOR_ITEM_ID = "exhibitorItemID";
    private static final String BOOTH_IDENTIFIER = "boothIdentifier";
    private static final String BOOTH_STAFF = "boothStaffList";
    private static final String EXHIBITOR_NAME = "exhibitorName";
    private static final String CALLING_ACTIVITY = "callingActivity";

    /**
     * The first entry is asked for free slots when no staff member is picked.
     */
    private List<User> mBoothStaff;
    private String mExhibitorItemId;
    private String mExhibitorName;
    private String mBoothIdentifier;
    private String mTargetedOfferId;
    private RequestMeetingActivity.CALLING_ACTIVITY mCaller;

    /** The person picked; for an exhibitor null means any of its booth staff. */
    private User mInvitee;
    private Date mSelectedTime;
    /**
     * True from sendRequest until either listener callback runs; it blocks a second send, the time
     * dialog and the staff picker.
     */
    private boolean mSending;

    private CircularPersonView mInviteeImage;
    private TextView mInviteeName;
    private TextView mInviteeTitle;
    private TextView mTime;
    private View mTimeProgress;
    private EditText mLocation;
    private EditText mMessage;
    private Button mSendButton;
    private View mSendProgress;

    public static RequestMeetingMainFragment createInstance(String targetedOfferId, String exhibitorItemId, String exhibitorBoothIdentifier,
                                                            List<User> boothStaff, String exhibitorName,
                                                            RequestMeetingActivity.CALLING_ACTIVITY caller) {
        Bundle args = new Bundle();
        args.putString(TARGETED_OFFER_ID, targetedOfferId);
        args.putString(EXHIBITOR_ITEM_ID, exhibitorItemId);
        args.putString(BOOTH_IDENTIFIER, exhibitorBoothIdentifier);
        // Copied into an ArrayList because putSerializable needs a Serializable type, which the
        // List interface is not.
        args.putSerializable(BOOTH_STAFF, boothStaff != null ? new ArrayList<>(boothStaff) : null);
        args.putString(EXHIBITOR_NAME, exhibitorName);
        args.putSerializable(CALLING_ACTIVITY, caller);

        RequestMeetingMainFragment fragment = new RequestMeetingMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static RequestMeetingMainFragment createInstance(User invitee, RequestMeetingActivity.CALLING_ACTIVITY caller) {
        Bundle args = new Bundle();
        args.putSerializable(INVITEE, invitee);
        args.putSerializable(CALLING_ACTIVITY, caller);

        RequestMeetingMainFragment fragment = new RequestMeetingMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFlockActionBar();
        Bundle args = getArguments();
        mExhibitorItemId = args.getString(EXHIBITOR_ITEM_ID);
        mExhibitorName = args.getString(EXHIBITOR_NAME);
        mBoothIdentifier = args.getString(BOOTH_IDENTIFIER);
        mTargetedOfferId = args.getString(TARGETED_OFFER_ID);
        // Unchecked cast of what createInstance stored; it is null for the person form.
        mBoothStaff = (List<User>) args.getSerializable(BOOTH_STAFF);
        mCaller = (RequestMeetingActivity.CALLING_ACTIVITY) args.getSerializable(CALLING_ACTIVITY);
        // For an exhibitor, mInvitee starts null, which means any booth staff member.
        if (!isExhibitor()) {
            mInvitee = (User) args.getSerializable(INVITEE);
        }
        // EventBus rejects a second registration of the same subscriber, so a recreated fragment
        // checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.request_meeting_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setFlockActionBarTitle(R.string.request_meeting);

        TextView exhibitorName = (TextView) view.findViewById(R.id.request_meeting_exhibitor_name);
        mInviteeImage = (CircularPersonView) view.findViewById(R.id.request_meeting_invitee_image);
        mInviteeName = (TextView) view.findViewById(R.id.request_meeting_invitee_name);
        mInviteeTitle = (TextView) view.findViewById(R.id.request_meeting_invitee_title);
        mTime = (TextView) view.findViewById(R.id.request_meeting_time);
        mTimeProgress = view.findViewById(R.id.request_meeting_time_progress);
        mLocation = (EditText) view.findViewById(R.id.request_meeting_location);
        mMessage = (EditText) view.findViewById(R.id.request_meeting_message);
        mSendButton = (Button) view.findViewById(R.id.request_meeting_send_button);
        mSendProgress = view.findViewById(R.id.request_meeting_send_progress);

        if (isExhibitor()) {
            exhibitorName.setText(getString(R.string.request_meeting_with, StringUtils.defaultString(mExhibitorName)));
            // The booth is filled in only on a first creation with an empty field, so a location
            // the user typed survives recreation.
            if (savedInstanceState == null && StringUtils.isBlank(mLocation.getText()) && StringUtils.isNotBlank(mBoothIdentifier)) {
                mLocation.setText(mBoothIdentifier);
            }
            view.findViewById(R.id.request_meeting_invitee_row).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The invitee cannot change while a request is in flight.
                    if (!mSending) {
                        nextFragment(RequestMeetingBoothStaffFragment.createInstance(mBoothStaff), true);
                    }
                }
            });
        } else {
            exhibitorName.setVisibility(View.GONE);
        }

        mTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimeClicked();
            }
        });
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });

        bindInvitee();
        // the free slots of this invitee, unless already asked for (the activity asks for a person's at once)
        MeetingRequestHandler handler = getHandler();
        User toAsk = getInviteeToAsk();
        User asked = handler != null ? handler.getInvitee() : null;
        // Compares by user id, so a person whose slots the activity already asked for is not asked
        // again. For an exhibitor the first booth staff member is asked, unless the handler last
        // asked for that same user.
        if (handler != null && toAsk != null && (asked == null || !StringUtils.equals(asked.getUserId(), toAsk.getUserId()))) {
            handler.getMeetingAvailability(toAsk, RequestMeetingActivity.DEFAULT_TIME_SLOT);
        }
        // getMeetingAvailability has just cleared the handler's slots to null, so this shows the
        // loading state.
        bindTime();
    }

    @Override
    public void onDestroy() {
        // Unregistering happens in onDestroy rather than when the view goes, so events can arrive
        // without a view; the handlers below check getView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public String getViewTrackerConstant() {
        return "meetingRequest";
    }

    @SuppressWarnings({"unused", "rawtypes"})
    public void onEventMainThread(RequestMeetingEvent event) {
        switch (event.getEventType()) {
            case RequestMeetingEvent.REQUESTEE_EVENT:
                // a booth staff row was picked (RequestMeetingBoothStaffAdapter); no user means any of them
                Object picked = event.getData();
                if (picked instanceof RequestMeetingRow) {
                    // Booth staff rows wrap their user, so the item is unwrapped before the type
                    // check.
                    picked = ((RequestMeetingRow<?>) picked).getItem();
                }
                // Any pick that is not a User, such as the no specific staff row, sets null and so
                // falls back to the first booth staff member.
                mInvitee = picked instanceof User ? (User) picked : null;
                // The old choice belongs to the previous person's slots, so it is dropped.
                mSelectedTime = null;
                MeetingRequestHandler handler = getHandler();
                if (handler != null) {
                    // The handler compares the invitee by identity, so a late answer for the
                    // previous person is ignored. With no invitee at all, it posts null and sets
                    // its failed flag.
                    handler.getMeetingAvailability(getInviteeToAsk(), RequestMeetingActivity.DEFAULT_TIME_SLOT);
                }
                if (getActivity() instanceof RequestMeetingActivity) {
                    ((RequestMeetingActivity) getActivity()).onFragmentReturn();
                }
                break;
            case RequestMeetingEvent.MEETING_TIME_EVENT:
                if (getView() != null) {
                    // Without a view there is nothing to bind; onViewCreated binds again later.
                    bindTime();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMeetingRequested(Meeting meeting) {
        // Reset first, so the send button is usable again whatever happens next.
        mSending = false;
        trackRequest("meetingRequestSent", meeting);
        // The callback can arrive after the fragment was removed; then only the tracking happens.
        if (isAdded()) {
            nextFragment(RequestMeetingConfirmationFragment.createInstance(meeting, getInviteeDisplayName()), false);
        }
    }

    @Override
    public void onMeetingRequestFailed(ResponseException error) {
        mSending = false;
        if (isAdded()) {
            if (getView() != null) {
                // Rebinding re-enables the send button, so the form is ready when the error page,
                // added to the back stack, is popped.
                bindTime();
            }
            nextFragment(RequestErrorFragment.createInstance(getString(R.string.trouble_syncing_title),
                    getString(R.string.trouble_syncing_message), 1), true);
        }
    }

    private boolean isExhibitor() {
        // The form is in exhibitor mode exactly when an exhibitor item id was passed.
        return StringUtils.isNotEmpty(mExhibitorItemId);
    }

    private MeetingRequestHandler getHandler() {
        // Null when the host is not RequestMeetingActivity; each caller treats that as nothing to
        // do.
        return getActivity() instanceof RequestMeetingActivity ? ((RequestMeetingActivity) getActivity()).getMeetingRequestHandler() : null;
    }

    /** The person the request goes to: the one picked, else (exhibitor) the first of the booth staff. */
    private User getInviteeToAsk() {
        if (mInvitee != null) {
            return mInvitee;
        }
        // Null for an exhibitor without staff, which keeps the send button disabled.
        return mBoothStaff != null && !mBoothStaff.isEmpty() ? mBoothStaff.get(0) : null;
    }

    private String getInviteeDisplayName() {
        // When no staff member is picked, the confirmation names the exhibitor rather than the
        // first staff member.
        if (isExhibitor() && mInvitee == null) {
            return mExhibitorName;
        }
        User invitee = getInviteeToAsk();
        return invitee != null ? invitee.getName() : null;
    }

    private void bindInvitee() {
        // In the person form with a null invitee, neither branch runs and the rows keep their
        // layout text.
        if (isExhibitor() && mInvitee == null) {
            mInviteeImage.setVisibility(View.GONE);
            mInviteeName.setText(R.string.request_meeting_any_booth_staff);
            mInviteeTitle.setText(R.string.pick_staff_member);
        } else if (mInvitee != null) {
            mInviteeImage.setVisibility(View.VISIBLE);
            mInviteeImage.setUserData(mInvitee, 1, getViewTrackerConstant());
            mInviteeName.setText(mInvitee.getName());
            mInviteeTitle.setText(StringUtils.defaultString(mInvitee.getTitle()));
        }
    }

    private void bindTime() {
        MeetingRequestHandler handler = getHandler();
        List<Date> slots = handler != null ? handler.getAvailableTimeSlots() : null;
        boolean failed = handler != null && handler.hasAvailabilityFailed();
        // The spinner shows only while slots are loading and have not failed.
        mTimeProgress.setVisibility(slots == null && !failed ? View.VISIBLE : View.GONE);
        // A picked time wins over every status text. Then come failure, loading, no slots and
        // choose a time, in that order.
        if (mSelectedTime != null) {
            mTime.setText(formatSlot(mSelectedTime));
        } else if (failed) {
            mTime.setText(R.string.request_meeting_times_failed);
        } else if (slots == null) {
            mTime.setText(R.string.request_meeting_loading_times);
        } else if (slots.isEmpty()) {
            mTime.setText(R.string.request_meeting_no_times);
        } else {
            mTime.setText(R.string.request_meeting_choose_time);
        }
        // Sending needs a picked slot, someone to send to, and no request already in flight.
        mSendButton.setEnabled(!mSending && mSelectedTime != null && getInviteeToAsk() != null);
        mSendProgress.setVisibility(mSending ? View.VISIBLE : View.GONE);
    }

    private void onTimeClicked() {
        final MeetingRequestHandler handler = getHandler();
        if (handler == null || mSending) {
            return;
        }
        if (handler.hasAvailabilityFailed()) {
            // After a failure, tapping the time row retries the load instead of opening a dialog.
            handler.getMeetingAvailability(getInviteeToAsk(), RequestMeetingActivity.DEFAULT_TIME_SLOT);
            bindTime();
            return;
        }
        final List<Date> slots = handler.getAvailableTimeSlots();
        // There is nothing to pick while the slots load or when there are none.
        if (slots == null || slots.isEmpty()) {
            return;
        }
        String[] labels = new String[slots.size()];
        for (int i = 0; i < slots.size(); i++) {
            labels[i] = formatSlot(slots.get(i));
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.request_meeting_choose_time)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes slots because the labels were built in the same order from
                        // the list captured when the dialog opened.
                        mSelectedTime = slots.get(which);
                        if (getView() != null) {
                            bindTime();
                        }
                    }
                })
                .show();
    }

    private void sendRequest() {
        MeetingRequestHandler handler = getHandler();
        User invitee = getInviteeToAsk();
        if (handler == null || invitee == null || mSelectedTime == null || mSending) {
            return;
        }
        Meeting meeting = new Meeting();
        meeting.setMeetingRequestor(handler.getCurrentUser());
        meeting.setMeetingRequestee(invitee);
        meeting.setDay(mSelectedTime);
        // Day and time both come from the slot start.
        meeting.setTime(mSelectedTime);
        meeting.setMinutes(RequestMeetingActivity.DEFAULT_TIME_SLOT);
        // The end is the start plus the slot length in milliseconds; the 60000L keeps the product
        // a long. A 30 minute slot starting at 10:00 would end at 10:30.
        meeting.setEndTime(new Date(mSelectedTime.getTime() + RequestMeetingActivity.DEFAULT_TIME_SLOT * 60000L));
        // Trimmed, so a field holding only spaces is sent as an empty string.
        meeting.setLocation(mLocation.getText().toString().trim());
        meeting.setReason(mMessage.getText().toString().trim());
        if (isExhibitor()) {
            meeting.setExhibitor(true);
            meeting.setExhibitorItemID(mExhibitorItemId);
            meeting.setTargetedOfferID(mTargetedOfferId);
        }

        // Tracked before sending, when the meeting has no id yet.
        trackRequest("meetingRequestSendButton", meeting);
        mSending = true;
        // Binding after setting mSending disables the button and shows the send spinner before the
        // network call starts.
        bindTime();
        handler.requestMeeting(meeting, this);
    }

    private String formatSlot(Date slot) {
        // A throwaway meeting is built so the slot labels use the same format as the meeting
        // details screen.
        Meeting meeting = new Meeting();
        meeting.setTime(slot);
        meeting.setMinutes(RequestMeetingActivity.DEFAULT_TIME_SLOT);
        return MeetingDetailsFragment.formatMeetingTime(getActivity(), meeting);
    }

    private void trackRequest(String identifier, Meeting meeting) {
        MetricBuilder builder = MetricBuilder.create("action", identifier)
                .addMetadata("View", getViewTrackerConstant());
        if (mCaller != null) {
            builder.addMetadata("Source", mCaller.name());
        }
        if (meeting.getMeetingRequestee() != null) {
            builder.addMetadata("UserId", meeting.getMeetingRequestee().getUserId());
        }
        if (isExhibitor()) {
            builder.addMetadata("ItemId", mExhibitorItemId);
        }
        // Only the sent event has an id, which the handler sets from the server's answer.
        if (StringUtils.isNotBlank(meeting.getMeetingID())) {
            builder.addMetadata("MeetingId", meeting.getMeetingID());
        }
        builder.track();
    }
}
