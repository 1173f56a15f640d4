/*
 * Shows a screen where the user enters a reason and cancels a meeting passed in through the
 * fragment arguments. The meeting's date and time range are shown in the admin config time zone.
 * The cancel button stays disabled until the reason has non-blank text. Tapping the button queues
 * a background job and marks the request as in progress. The result comes back as a
 * RequestMeetingEvent on the default EventBus, which the fragment joins in onCreate and leaves in
 * onDestroy. Success switches the screen to a canceled state with a done menu item, while failure
 * or no network moves to an error fragment.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import java.util.Calendar;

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
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.StringUtils;

public class MeetingCancelFragment extends BaseFragment {
	/**
	 * Argument key under which createInstance stores the meeting and onViewCreated reads it back.
	 */
	public static final String REQUEST = "REQUEST";

	@InjectView(R.id.cancel_meeting_button)
	View mCancelMeetingButton;
	@InjectView(R.id.cancel_progress_bar)
	ProgressBar mProgressBar;
	@InjectView(R.id.meeting_button_title)
	TextView mMeetingButtonTitle;
	@InjectView(R.id.meeting_time)
	TextView mMeetingtime;
	@InjectView(R.id.cancel_title)
	TextView mCancelTitle;
	@InjectView(R.id.cancel_subtitle)
	TextView mCancelSubtitle;
	@InjectView(R.id.meeting_cancel_reason)
	View mCancelReasonView;
	@InjectView(R.id.cancel_reason_text)
	TextView mCancelReasonText;

	private Meeting mRequest;
	/**
	 * Set to true only by the success event; it makes the menu offer Done and makes Back leave the
	 * whole flow.
	 */
	private boolean mMeetingCanceled;
	/**
	 * Set to true only when the job is queued; from then on Up and Back leave the flow instead of
	 * popping a single entry.
	 */
	private boolean mMeetingCancelRequestInProgress;
	/**
	 * Makes the text-field metric fire once per fragment instance, on the first edit.
	 */
	private boolean mIsReasonTypingTracked = false;

	/**
	 * The meeting travels in the arguments bundle, so it is still there when the fragment is
	 * recreated from saved state.
	 */
	public static MeetingCancelFragment createInstance(Meeting request) {
		Bundle args = new Bundle();
		args.putSerializable(REQUEST, request);

		MeetingCancelFragment meetingCancelFragment = new MeetingCancelFragment();
		meetingCancelFragment.setArguments(args);
		return meetingCancelFragment;
	}

	@SuppressWarnings("unused")
	public void onEvent(RequestMeetingEvent<Meeting> event) {
		final int eventType = event.getEventType();

		switch (eventType) {
		case RequestMeetingEvent.CANCEL_MEETING_SUCCESS_EVENT:
			setupRequestProcessingAnimation();
			break;

		case RequestMeetingEvent.CANCEL_MEETING_FAILURE_EVENT:
			if (event.getData() != null) {
				ResponseException exception = event.getData().getResponseException();
				handleRequestError(exception);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFlockActionBar();
		setFlockActionBarTitle(R.string.cancel_meeting);
		setHasOptionsMenu(true);

		// The check avoids registering twice, because EventBus throws when a subscriber is
		// registered again.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cancel_meeting, container, false);
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		setFlockActionBarTitle(R.string.cancel_meeting);
		Bundle args = getArguments();
		Admin admin = CloudConfigFileManager.getEventConfig(WelreTorApplication.getInstance());
		final String timezone = admin.getTimeZone();
		mRequest = (Meeting) args.getSerializable(REQUEST);
		// With no meeting, the user sees a toast and the activity closes before injection, so no
		// view field is touched on this path.
		if (mRequest == null) {
			Toast.makeText(getContext(), getString(R.string.meeting_missing_error), Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}
		// Injection runs only after the null check above, because every field use below depends on
		// it.
		ButterKnife.inject(this, view);
		// An explicit end time wins. Otherwise the end is start plus minutes, so a 10:00 start
		// with 30 minutes shows 10:30 as the end. If neither applies, the time view keeps its
		// layout text.
		if (mRequest.getEndTime() != null) {
			String meetingInfo = view.getContext().getString(R.string.short_date_format, DateUtils.getDateString(DateUtils.DATE_FORMAT.SHORT_DATE_MONTH_DAY_FORMAT, mRequest.getDay(), timezone),
					DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, mRequest.getTime(), timezone),
					DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, mRequest.getEndTime(), timezone));
			mMeetingtime.setText(meetingInfo);

		} else if (mRequest.getTime() != null && mRequest.getMinutes() != 0) {
			Calendar endTime = Calendar.getInstance();
			endTime.setTime(mRequest.getTime());
			endTime.add(Calendar.MINUTE, mRequest.getMinutes());
			String meetingInfo = view.getContext().getString(R.string.short_date_format, DateUtils.getDateString(DateUtils.DATE_FORMAT.SHORT_DATE_MONTH_DAY_FORMAT, mRequest.getDay(), timezone),
					DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, mRequest.getTime(), timezone),
					DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, endTime.getTime(), timezone));
			mMeetingtime.setText(meetingInfo);
		}

		// Tints the spinner white so it shows against the cancel button background.
		mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
		// The button starts disabled; only the reason watcher enables it.
		disableMeetingCancelButton();
		setupEditTextWatcherForReason();
		mCancelMeetingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackMetricOnCancelAction();
				cancelMeeting();
			}
		});
	}

	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Drops any items already in the menu. Done is added only once the cancel has succeeded,
		// and setupRequestProcessingAnimation invalidates the menu to rebuild it.
		menu.clear();
		if (mMeetingCanceled) {
			inflater.inflate(R.menu.done_menu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		FragmentManager fm = getActivity().getSupportFragmentManager();
		switch (item.getItemId()) {
			case android.R.id.home:
				Context context = WelreTorApplication.getInstance().getApplicationContext();
				// The screen counts as finished when a request is in flight or the action bar
				// title equals the canceled title. Both the success path and the already-canceled
				// error path set that title.
				if (mMeetingCancelRequestInProgress || (getFlockActionBar() != null && getFlockActionBar().getTitle().equals(context.getString(R.string.meeting_canceled_title)))) {
					if ((getActivity() instanceof RequestMeetingActivity) || (getActivity() instanceof MeetingDetailsFragmentActivity)) {
						getActivity().finish();
					} else if (getActivity() instanceof TabFragmentActivity && (fm.getBackStackEntryCount() > 2)) {
						fm.popBackStack();
						fm.popBackStack();
					}
				} else {
					fm.popBackStack();
				}
				break;
			case R.id.done:
				trackMetricOnDoneAction();
				if ((getActivity() instanceof RequestMeetingActivity) || (getActivity() instanceof MeetingDetailsFragmentActivity)) {
					getActivity().finish();
				} else if (getActivity() instanceof TabFragmentActivity && (fm.getBackStackEntryCount() > 2)) {
					fm.popBackStack();
					fm.popBackStack();
				}
				break;
			default:
				// Any other item falls back to the base handling and its return value.
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}

	@Override
	public boolean onBackButtonPressed(int keyCode) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// Unlike Up, Back tests the canceled flag instead of the title. It always reports the key
		// as consumed.
		if (mMeetingCancelRequestInProgress || mMeetingCanceled) {
			if ((getActivity() instanceof RequestMeetingActivity) || (getActivity() instanceof MeetingDetailsFragmentActivity)) {
				getActivity().finish();
			} else if (getActivity() instanceof TabFragmentActivity && (fm.getBackStackEntryCount() > 2)) {
				fm.popBackStack();
				fm.popBackStack();
			}
		} else {
			fm.popBackStack();
		}
		return true;
	}

	private void cancelMeeting() {
		// The canceling state is shown before the network check, so the offline path below has to
		// hide the spinner itself.
		setFlockActionBarTitle(R.string.canceling_meeting);
		mProgressBar.setVisibility(View.VISIBLE);
		mMeetingButtonTitle.setText(R.string.canceling_meeting);
		disableMeetingCancelButton();
		if (Utils.isNetworkConnected(getActivity())) {
			mMeetingCancelRequestInProgress = true;
			// The reason text is read at tap time and sent with the meeting ID. The result arrives
			// through onEvent.
			ApiJobManager.getInstance(getActivity()).addJobInBackground(new RespondMeetingJob(mRequest.getMeetingID(), false, mCancelReasonText.getText().toString(), false, true));

		} else {
			// Offline, the in-progress flag stays false and an error screen replaces this one.
			mProgressBar.setVisibility(View.GONE);
			nextFragment(RequestErrorFragment.createInstance(getString(R.string.trouble_syncing_title), getString(R.string.trouble_syncing_message), mRequest, 2),
					true);
		}
	}

	/**
	 * Runs on the success event. The flag and metric are updated even when the fragment is hidden,
	 * so later Back handling still sees the cancel.
	 */
	private void setupRequestProcessingAnimation() {
		trackMetricCanceledView();
		mMeetingCanceled = true;
		mProgressBar.setVisibility(View.GONE);
		// Views are changed only while the fragment is valid and visible, since they may already
		// be gone.
		if (UIUtils.isFragmentInValidState(MeetingCancelFragment.this) && isVisible()) {
			setFlockActionBarTitle(R.string.meeting_canceled_title);
			getActivity().supportInvalidateOptionsMenu();
			mCancelMeetingButton.setVisibility(View.GONE);
			mCancelReasonView.setVisibility(View.GONE);
			mCancelTitle.setText(R.string.meeting_canceled_title);
			mCancelSubtitle.setText(R.string.meeting_canceled_subtitle);
		}
		if (mRequest != null) {
			// Updates the status on the local meeting object held by this fragment.
			mRequest.setInviteStatusID(3);
		}
	}

	private void trackMetricCanceledView() {
		// Each metric below carries the meeting ID and so depends on mRequest being non-null.
		MetricBuilder.create("view", "meetingCanceled").addMetadata("MeetingId", mRequest.getMeetingID()).track();
	}

	private void trackMetricOnCancelAction() {
		MetricBuilder.create("action", "meetingCancelMeetingButton").addMetadata("View", "meetingCancelMeeting").addMetadata("MeetingId", mRequest.getMeetingID()).track();
	}

	private void trackMetricOnDoneAction() {
		MetricBuilder.create("action", "meetingCancelMeetingDoneButton").addMetadata("View", "meetingCanceled").addMetadata("MeetingId", mRequest.getMeetingID()).track();
	}

	private void trackMetricForCancelReason() {
		MetricBuilder.create("action", "meetingCancelMeetingTextField").addMetadata("View", "meetingCancelMeeting").addMetadata("MeetingId", mRequest.getMeetingID()).track();
	}

	private void setupEditTextWatcherForReason() {
		mCancelReasonText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A reason of only whitespace, such as two spaces, counts as blank and keeps the
				// button disabled.
				if (StringUtils.isNotBlank(s)) {
					enableMeetingCancelButton();
				} else {
					disableMeetingCancelButton();
				}
				// Tracks only the first text change, whatever its content.
				if (!mIsReasonTypingTracked) {
					trackMetricForCancelReason();
					mIsReasonTypingTracked = true;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void enableMeetingCancelButton() {
		// SRC_ATOP replaces the background color with the primary color while keeping its shape;
		// disable does the same with grey.
		mCancelMeetingButton.getBackground().setColorFilter(UIUtils.getPrimaryColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
		mCancelMeetingButton.setEnabled(true);
	}

	private void disableMeetingCancelButton() {
		mCancelMeetingButton.getBackground().setColorFilter(getContext().getResources().getColor(R.color.grey_color), PorterDuff.Mode.SRC_ATOP);
		mCancelMeetingButton.setEnabled(false);
	}

	private void handleRequestError(ResponseException exception) {
		// The progress bar may be null when the views were never injected.
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}

		// 10005: the meeting has already been canceled
		if (exception != null && exception.getErrorCode() == 10005) {
			// The title and menu change only when the fragment can still safely touch its views.
			// The meeting status and the error screen are updated in either case.
			if (UIUtils.isFragmentInValidState(MeetingCancelFragment.this) && isVisible()) {
				setFlockActionBarTitle(R.string.meeting_canceled_title);
				getActivity().supportInvalidateOptionsMenu();
			}
			if (mRequest != null) {
				mRequest.setInviteStatusID(3);
			}
			nextFragment(RequestErrorFragment.createInstance(getString(R.string.meeting_canceled_title), getString(R.string.error_meeting_canceled_message), mRequest, 4),
					true);
		} else {
			// Every other failure, including a null exception, shows the same syncing error as the
			// offline path.
			nextFragment(RequestErrorFragment.createInstance(getString(R.string.trouble_syncing_title), getString(R.string.trouble_syncing_message), mRequest, 2),
					true);
		}
	}
}
