/*
 * Collects a message body, queues it as a RequestMeetingJob for the item id from the arguments,
 * and follows that job until it ends. onCreateView wires the send button to send() and every text
 * change to updateSendButton(), which enables the button only for a non-blank body while no send
 * is pending. send() sets mSending, shows the progress view and queues the job. The outcome then
 * arrives through the EventBus subscriber onEventMainThread, which closes the screen on success or
 * re-enables sending on error. Registration runs from onCreate to onDestroy, and closeScreen()
 * pops the fragment back stack for both success and the back button.
 */
package me.welretor.ui.exhibitor.details;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.events.ApiSyncStatus;
import me.welretor.job.ApiJobManager;
import me.welretor.job.JobStatusEvent;
import me.welretor.job.RequestMeetingJob;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes a message to an exhibitor (argument "ARGS" is the exhibitor's item id, {@link #ARG_ITEM_NAME} its name),
 * opened from {@link ExhibitorDetailsFragment}. The message is sent as an item message by a job
 * ({@link RequestMeetingJob}), which waits for the network when there is none; the screen closes once it is sent.
 */
public class SendMessageFragment extends BaseFragment {

    /**
     * Used only to fill the recipient line; when it is blank that line is hidden rather than shown
     * with an empty name.
     */
    public static final String ARG_ITEM_NAME = "itemName";

    @Inject
    ApiJobManager mApiJobManager;

    private String mItemId;
    private String mItemName;
    private EditText mBody;
    private ColoredButton mSendButton;
    private View mProgress;
    /**
     * True from the moment a job is queued until its completion or error event arrives. It blocks
     * a second send and keeps the button disabled. Because it lives on the fragment rather than on
     * the view, a rebuilt view shows the progress indicator again.
     */
    private boolean mSending = false;

    /**
     * Both values go into the arguments bundle, so onCreate can read them back after the system
     * recreates the fragment.
     */
    public static SendMessageFragment createInstance(String itemId, String itemName) {
        SendMessageFragment fragment = new SendMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARGS, itemId);
        args.putString(ARG_ITEM_NAME, itemName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelreTorApplication.getInstance().inject(this);
        // With no arguments both fields stay null: the recipient line is then hidden, and send()
        // refuses with a toast instead of queuing a job.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mItemId = args.getString(ARGS);
        mItemName = args.getString(ARG_ITEM_NAME);
        // Registered here rather than in onResume, so job events are still received while the
        // screen is in the background.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.send_message_fragment, container, false);
        TextView to = (TextView) view.findViewById(R.id.send_message_to);
        mBody = (EditText) view.findViewById(R.id.send_message_body);
        mSendButton = (ColoredButton) view.findViewById(R.id.send_message_button);
        mProgress = view.findViewById(R.id.send_message_progress);

        if (StringUtils.isNotBlank(mItemName)) {
            to.setText(getString(R.string.send_message_to, mItemName));
        } else {
            to.setVisibility(View.GONE);
        }

        mSendButton.setData(getString(R.string.send_message), UIUtils.getPrimaryColor(getActivity()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Each edit re-evaluates the button, so it turns on as soon as the body holds one
        // non-whitespace character.
        mBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
        mProgress.setVisibility(mSending ? View.VISIBLE : View.GONE);
        updateSendButton();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setFlockActionBarTitle(R.string.send_message);
    }

    @Override
    public void onPause() {
        super.onPause();
        UIUtils.hideKeyboard(getActivity());
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        return closeScreen();
    }

    private void updateSendButton() {
        // Example: a body of "  " is blank, so the button stays off; a body of "Hi" enables it
        // unless a send is already in flight.
        mSendButton.setEnabled(!mSending && StringUtils.isNotBlank(mBody.getText()));
    }

    private void send() {
        // The trimmed text is what gets sent. The empty and mSending checks repeat the button's
        // rule at the point of sending.
        String body = mBody.getText().toString().trim();
        if (body.isEmpty() || mSending) {
            return;
        }
        if (StringUtils.isBlank(mItemId)) {
            Toast.makeText(getActivity(), R.string.unable_to_find_item, Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag, spinner and disabled button are all set before the job is queued, so a
        // repeated tap returns early at the check above.
        mSending = true;
        mProgress.setVisibility(View.VISIBLE);
        updateSendButton();
        mApiJobManager.addJobInBackground(new RequestMeetingJob(mItemId, body));
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("exhibitorProfileButton")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Type", "sendMessageSubmit")
                .track();

        // When online, the screen stays open with the spinner until onEventMainThread sees the
        // job's outcome; offline, it closes right away.
        if (!WelreTorApplication.getInstance().getConnectivityManager().isOnline(getActivity())) {
            // the job keeps the message until the network is back
            Toast.makeText(getActivity(), R.string.send_message_queued, Toast.LENGTH_LONG).show();
            closeScreen();
        }
    }

    public void onEventMainThread(JobStatusEvent jobStatusEvent) {
        // Only the job this screen queued counts. An event is dropped when no send is pending,
        // when the fragment is detached, or when the job is another type or carries another item
        // id.
        if (!mSending || !isAdded() || !(jobStatusEvent.mJob instanceof RequestMeetingJob)
                || !StringUtils.equals(mItemId, ((RequestMeetingJob) jobStatusEvent.mJob).mItemId)) {
            return;
        }
        // Example: SYNC_COMPLETE for item id "42" while mItemId is "42" shows a toast and closes
        // the screen. ERROR hides the spinner and re-enables the button, keeping the text for a
        // retry. Any other status leaves the spinner running.
        if (jobStatusEvent.mApiSyncStatus == ApiSyncStatus.SYNC_COMPLETE) {
            mSending = false;
            Toast.makeText(getActivity(), R.string.send_message_sent, Toast.LENGTH_SHORT).show();
            closeScreen();
        } else if (jobStatusEvent.mApiSyncStatus == ApiSyncStatus.ERROR) {
            mSending = false;
            mProgress.setVisibility(View.GONE);
            updateSendButton();
            Toast.makeText(getActivity(), R.string.send_message_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Goes back to the exhibitor's page this screen was opened from.
     *
     * @return true if it did, false if this screen is not on top of another one.
     */
    private boolean closeScreen() {
        // A null activity means the fragment is detached, so false is returned without touching
        // the back stack; the back-button handler passes this result on.
        if (getActivity() == null) {
            return false;
        }
        UIUtils.hideKeyboard(getActivity());
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
