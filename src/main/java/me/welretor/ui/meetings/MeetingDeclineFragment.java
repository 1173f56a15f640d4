/*
 * Shows a meeting, lets the user type a reason and send a decline, then reacts to the outcome
 * delivered over the default EventBus. The meeting arrives serialized in the arguments, and the
 * views are bound only after it is read. The decline button stays disabled until the reason holds
 * non-blank text. Sending either queues a background response job and marks a request as in
 * progress, or, when offline, goes straight to an error fragment. Success and failure events
 * switch the screen to a declined state or forward to an error fragment. The in-progress and
 * declined flags decide whether up, done and back pop this screen or leave the whole flow.
 */
package me.welretor.ui.meetings;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ResponseException;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.RespondMeetingJob;
import me.welretor.model.Admin;
import me.welretor.model.Meeting;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.requestmeeting.RequestErrorFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.StringUtils;

public class MeetingDeclineFragment extends BaseFragment{
    /**
     * Argument key for the serialized Meeting. createInstance writes it and onViewCreated reads
     * it.
     */
    public static final String REQUEST = "REQUEST";
    @InjectView(R.id.reasonText) TextView mReasonText;
    @InjectView(R.id.decline_meeting_button) View mDeclineMeetingButton;
    @InjectView(R.id.decline_progress_bar) ProgressBar mProgressBar;
    @InjectView(R.id.meeting_button_title) TextView mMeetingButtonTitle;
    @InjectView(R.id.meeting_time) TextView mMeetingtime;
    @InjectView(R.id.decline_title) TextView mDeclineTitle;
    @InjectView(R.id.decline_subtitle) TextView mDeclineSubtitle;
    @InjectView(R.id.decline_reason) View mDeclineReasonView;
    /**
     * Set when a success event arrives. It is read by the options menu to show done, and by back
     * handling.
     */
    private boolean mMeetingDeclined;
    private Meeting mRequest;
    /**
     * Set when the response job is queued. Once it is true, up and back leave the flow instead of
     * popping only this screen.
     */
    private boolean mMeetingDeclineRequestInProgress;
    /**
     * Keeps the reason-field metric to at most one send per fragment instance.
     */
    private boolean mIsReasonTypingTracked = false;

    /**
     * Stores the meeting in the arguments so it survives fragment recreation. onViewCreated
     * depends on this key.
     */
    public static MeetingDeclineFragment createInstance(Meeting request) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(REQUEST, request);
        MeetingDeclineFragment meetingDeclineFragment = new MeetingDeclineFragment();
        meetingDeclineFragment.setArguments(bundle);
        return meetingDeclineFragment;
    }
    /**
     * EventBus calls this after the registration in onCreate. Event types other than the two
     * decline results fall through the switch with no effect.
     */
    public void onEvent(final RequestMeetingEvent<Meeting> event) {
        switch (event.getEventType()) {
            // request went through: show the declined state
            case RequestMeetingEvent.DECLINE_MEETING_SUCCESS_EVENT:
                setupRequestProcessingAnimation();
                break;
            // request failed
            case RequestMeetingEvent.DECLINE_MEETING_FAILURE_EVENT:
                if (event.getData() != null) {
                    // A null ResponseException is passed on as is, and handleRequestError treats
                    // it as a generic sync error.
                    ResponseException exception = event.getData().getResponseException();
                    handleRequestError(exception);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFlockActionBar();
        setFlockActionBarTitle(R.string.decline_meeting);
        setHasOptionsMenu(true);
        // EventBus register throws for an already registered subscriber, so registration is
        // checked first.
        if ( !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_decline, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setFlockActionBarTitle(R.string.decline_meeting);
        Bundle arguments = getArguments();
        // The event configuration supplies the time zone used to format every date and time shown
        // here.
        Admin eventConfig = CloudConfigFileManager.getEventConfig(WelreTorApplication.getInstance());
        String timeZone = eventConfig.getTimeZone();
        mRequest = (Meeting)arguments.getSerializable(REQUEST);
        // Without a meeting the screen cannot render, so the host activity is finished and the
        // views are never bound.
        if (mRequest == null) {
            Toast.makeText(getContext(), getString(R.string.meeting_missing_error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            ButterKnife.inject(this, view);
            // The time line is filled only when an end time exists. The format combines the short
            // month-day date, the start time and the end time, each in the event time zone.
            if(mRequest.getEndTime() != null) {
                String shortDate = view.getContext().getString(R.string.short_date_format, DateUtils.getDateString(DateUtils.DATE_FORMAT.SHORT_DATE_MONTH_DAY_FORMAT, mRequest.getDay(), timeZone),
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, mRequest.getTime(), timeZone), DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, mRequest.getEndTime(), timeZone));
                mMeetingtime.setText(shortDate);
            }
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            // Starts disabled; the reason watcher enables the button once the text is not blank.
            disableMeetingDeclineButton();
            setupEditTextWatcherForReason();
            mDeclineMeetingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is tracked before the request starts.
                    trackMetricForDeclineButton();
                    declineMeeting();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so no events reach a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears whatever the menu already holds, so done is the only item, and it appears only
        // after a successful decline. setupRequestProcessingAnimation invalidates the menu to
        // rebuild it.
        menu.clear();
        if(mMeetingDeclined) {
            inflater.inflate(R.menu.done_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Pops only this screen while no request is pending and the action bar title is
                // not the declined status; a null action bar counts as not declined. Otherwise it
                // finishes the details activity or, in a tab activity, pops two back-stack
                // entries.
                if (!mMeetingDeclineRequestInProgress && (getFlockActionBar() == null ||
                        !getFlockActionBar().getTitle().equals(getString(R.string.declined_meeting_status)))) {
                    fragmentManager.popBackStack();
                } else {
                    if (activity instanceof MeetingDetailsFragmentActivity) {
                        activity.finish();
                    } else if (activity instanceof TabFragmentActivity && fragmentManager.getBackStackEntryCount() > 2) {
                        fragmentManager.popBackStack();
                        fragmentManager.popBackStack();
                    }
                    break;
                }
                break;
            }
            // Done is inflated only once declined. It leaves the flow the same way up does in the
            // pending or declined case.
            case R.id.done: {
                if (activity instanceof MeetingDetailsFragmentActivity) {
                    activity.finish();
                } else if(activity instanceof TabFragmentActivity && fragmentManager.getBackStackEntryCount() > 2) {
                    fragmentManager.popBackStack();
                    fragmentManager.popBackStack();
                }
                break;
            }
            default:
                // Any other item goes to the base class, and its result is returned.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    /**
     * Follows the same rule as up, but checks the declined flag instead of the action bar title.
     * Returning true consumes the back press in every branch.
     */
    @Override
    public boolean onBackButtonPressed(int keycode) {
        FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (!mMeetingDeclineRequestInProgress && !mMeetingDeclined) {
            fragmentManager.popBackStack();
        }
        else {
            if (activity instanceof MeetingDetailsFragmentActivity) {
                activity.finish();
            } else if (activity instanceof TabFragmentActivity && fragmentManager.getBackStackEntryCount() > 2) {
                fragmentManager.popBackStack();
                fragmentManager.popBackStack();
            }
        }
        return true;
    }

    /**
     * The button is greyed and disabled before the connectivity check, so further taps cannot
     * queue another job while this one runs.
     */
    private void declineMeeting () {
        setFlockActionBarTitle(R.string.declining_meeting);
        mMeetingButtonTitle.setText(R.string.declining_meeting);
        mProgressBar.setVisibility(View.VISIBLE);
        mDeclineMeetingButton.getBackground().setColorFilter(getContext().getResources().getColor(R.color.grey_color), PorterDuff.Mode.SRC_ATOP);
        mDeclineMeetingButton.setEnabled(false);
        if(Utils.isNetworkConnected(getActivity())) {
            mMeetingDeclineRequestInProgress = true;
            // The job carries the meeting id and the typed reason. onEvent handles the success and
            // failure events it leads to.
            ApiJobManager.getInstance(getActivity()).addJobInBackground(new RespondMeetingJob(mRequest.getMeetingID(), false, mReasonText.getText().toString(), false, false));
        } else {
            // Offline, no job is queued and the in-progress flag stays false. The user sees the
            // same trouble-syncing fragment as for a generic failure.
            mProgressBar.setVisibility(View.GONE);
            nextFragment(RequestErrorFragment.createInstance(getString(R.string.trouble_syncing_title),
                    getString(R.string.trouble_syncing_message), mRequest, 2), true);
        }
    }
    /**
     * The declined flag and the hidden spinner are set even when the fragment is not visible. The
     * title, menu and texts change only when the fragment is in a valid state and visible. The
     * meeting's invite status is set to 2 in either case.
     */
    private void setupRequestProcessingAnimation () {
        mMeetingDeclined = true;
        mProgressBar.setVisibility(View.GONE);
        if (UIUtils.isFragmentInValidState(this) && this.isVisible()) {
            setFlockActionBarTitle(R.string.declined_meeting_status);
            getActivity().supportInvalidateOptionsMenu();
            mDeclineMeetingButton.setVisibility(View.GONE);
            mDeclineReasonView.setVisibility(View.GONE);
            mDeclineTitle.setText(R.string.meeting_declined_title);
            mDeclineSubtitle.setText(R.string.meeting_declined_subtitle);
        }
        if(mRequest != null) {
            mRequest.setInviteStatusID(2);
        }
    }

    /**
     * The progress bar is null-checked because the views are bound only when a meeting was
     * present.
     */
    private void handleRequestError(ResponseException exception) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        // 10005: the meeting has been canceled
        if(exception != null && exception.getErrorCode() == 10005) {
            if (UIUtils.isFragmentInValidState(this) && this.isVisible()) {
                setFlockActionBarTitle(R.string.meeting_canceled_title);
                getActivity().supportInvalidateOptionsMenu();
            }
            if(mRequest != null) {
                // The meeting is marked with status 3 before it is handed to the error fragment.
                mRequest.setInviteStatusID(3);
            }
            nextFragment(RequestErrorFragment.createInstance(getString(R.string.meeting_canceled_title),
                    getString(R.string.error_meeting_canceled_message), mRequest, 4), true);
        } else {
            // Any other error code, or no exception at all, leads to the trouble-syncing fragment.
            nextFragment(RequestErrorFragment.createInstance(getString(R.string.trouble_syncing_title),
                    getString(R.string.trouble_syncing_message), mRequest, 2), true);
        }
    }

    private void setupEditTextWatcherForReason(){
        mReasonText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            // Runs on every edit. Blank or whitespace-only text such as "  " disables the button,
            // and text such as "busy" enables it. The first edit of any kind also sends the reason
            // metric once.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isNotBlank(s)) {
                    enableMeetingDeclineButton();
                } else {
                    disableMeetingDeclineButton();
                }
                if(!mIsReasonTypingTracked) {
                    trackMetricForDeclineReason();
                    mIsReasonTypingTracked = true;
                }
            }
        });
    }

    private void enableMeetingDeclineButton() {
        mDeclineMeetingButton.getBackground().setColorFilter(UIUtils.getPrimaryColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        mDeclineMeetingButton.setEnabled(true);
    }

    private void disableMeetingDeclineButton() {
        mDeclineMeetingButton.getBackground().setColorFilter(getContext().getResources().getColor(R.color.grey_color), PorterDuff.Mode.SRC_ATOP);
        mDeclineMeetingButton.setEnabled(false);
    }

    private void trackMetricForDeclineReason() {
        // Shares its view name with the button metric and differs only in the action name. It
        // reads the meeting id, so mRequest must already be set.
        MetricBuilder.create("action", "meetingChangeResponseTextField")
                .addMetadata("View", "meetingChangeResponse")
                .addMetadata("MeetingId", mRequest.getMeetingID())
                .track();
    }

    private void trackMetricForDeclineButton() {
        // Sent on every click, unlike the reason metric, which is sent only once.
        MetricBuilder.create("action", "meetingDeclineButton")
                .addMetadata("View", "meetingChangeResponse")
                .addMetadata("MeetingId", mRequest.getMeetingID())
                .track();
    }
 }
