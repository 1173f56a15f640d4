/*
 * Loads the signed-in user's events from the server into a list and finishes with a result once
 * the user picks one or backs out. While loading, a progress view shows; an empty or failed load
 * hides it and shows a message that retries when tapped. A pick compares the chosen event with the
 * one stored in EventConfigManager and writes to StateManager only when they differ.
 */
package me.welretor.ui.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Admin;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Lists the events (apps) of the signed-in global user; picking one makes it the selected event and returns
 * RESULT_OK. Started for result by OnboardingFlowActivity (state CHOOSE_EVENT) and by the settings' "switch event"
 * (extra FROM_MAIN_ACTIVITY). Picking another event than the current one marks its configuration as not yet
 * downloaded, so the flow sets the new event up from scratch (ConfigDownloadActivity / DataManager).
 */
public class SignInEventPickerActivity extends AppCompatActivity {

    /**
     * Boolean intent extra that is read once in onCreate; it decides what back does and is sent as
     * FromSettings with both tracked metrics.
     */
    public static final String FROM_MAIN_ACTIVITY = "frommainactivity";

    private ListView mEventList;
    private View mProgress;
    private TextView mMessage;
    private EventAdapter mAdapter;
    private boolean mFromMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_event_picker);
        // Defaults to false, so an intent without the extra counts as the sign-in flow, where back
        // clears the user and event.
        mFromMainActivity = getIntent().getBooleanExtra(FROM_MAIN_ACTIVITY, false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.event_picker_toolbar);
        setSupportActionBar(toolbar);
        // The guard skips the title and the up arrow when no support action bar is available.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.signin_choose_event);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mProgress = findViewById(R.id.event_picker_progress);
        mMessage = (TextView) findViewById(R.id.event_picker_message);
        mEventList = (ListView) findViewById(R.id.event_picker_list);
        mAdapter = new EventAdapter(this);
        mEventList.setAdapter(mAdapter);
        mEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter directly because no header views are added to
                // this list.
                selectEvent(mAdapter.getItem(position));
            }
        });
        // The message view also acts as the retry button: tapping it reloads the list, whether it
        // shows the no-events text or an error.
        mMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadEvents();
            }
        });

        // Runs on every creation, including after a configuration change, because the loaded
        // events are not kept in the saved instance state.
        loadEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on each resume rather than once in onCreate, so coming back to the screen counts
        // as another view.
        MetricBuilder.create().setMetricType("view").setIdentifier("eventPicker")
                .addMetadata("FromSettings", mFromMainActivity).track();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * From the settings, back keeps the current event. In the sign-in flow there is no event to go back to,
     * so back signs the user out and the flow starts again at the first sign-in screen.
     */
    @Override
    public void onBackPressed() {
        if (!mFromMainActivity) {
            new OnboardingState(this).clearUserAndEvent(false);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private void loadEvents() {
        // Shows the spinner and hides any earlier message, so a retry started from the message
        // begins from a clean loading state.
        mProgress.setVisibility(View.VISIBLE);
        mMessage.setVisibility(View.GONE);
        ServerApi.getEvents(new NetworkRequestCallBack<List<Admin>>() {
            @Override
            protected void handleResponse(ApiResponse<List<Admin>> apiResponse) {
                // Only the success path hides the progress view here; the error paths hide it
                // through showMessage.
                mProgress.setVisibility(View.GONE);
                List<Admin> events = apiResponse.getValue();
                // The adapter is cleared before adding, so a retry replaces the old rows instead
                // of appending to them. A null value leaves the list empty, and the isEmpty check
                // then shows the no-events text.
                mAdapter.clear();
                if (events != null) {
                    mAdapter.addAll(events);
                }
                if (mAdapter.isEmpty()) {
                    showMessage(getString(R.string.signin_no_events));
                }
            }

            @Override
            protected void handleServerError(ResponseException error) {
                DDLog.e("Could not load the user's events", error);
                showMessage(getString(R.string.generic_error_message));
            }

            @Override
            protected void handleNoNetwork(ResponseException error) {
                showMessage(getString(R.string.network_not_available));
            }
        });
    }

    /**
     * Ends the loading state by hiding the spinner and showing the text, which stays tappable to
     * retry.
     */
    private void showMessage(String message) {
        mProgress.setVisibility(View.GONE);
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }

    private void selectEvent(Admin event) {
        // This is the event that is configured now; it is null when none is set up yet.
        Admin current = EventConfigManager.getInstance(this).getEventConfig();
        // The pick counts as a change when there is no current event or the ids differ;
        // StringUtils.equals treats two null ids as equal. For example, current "A" and picked "B"
        // gives true, while picked "A" gives false and the stored state is kept.
        boolean otherEvent = current == null || !StringUtils.equals(current.getId(), event.getId());
        // Tracked on every pick, including when the user picks the current event again.
        MetricBuilder.create().setMetricType("action").setIdentifier("eventPickerSelect")
                .addMetadata("EventId", event.getId())
                .addMetadata("FromSettings", mFromMainActivity).track();
        if (otherEvent) {
            // Both writes happen before setResult and finish, so a caller that reads StateManager
            // on RESULT_OK sees the new event with its download flag set to false. Picking the
            // current event again skips them and keeps its downloaded configuration.
            StateManager.setCurrentEvent(this, event);
            StateManager.setConfigDownloaded(this, false);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * getView is overridden, so each row inflates the item layout here and fills its name and date
     * views; the layout passed to super is not used for these rows.
     */
    private static class EventAdapter extends ArrayAdapter<Admin> {

        EventAdapter(Context context) {
            super(context, R.layout.signin_event_picker_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Reuses the recycled row when the list offers one. Inflating with attachToRoot false
            // gives the row the parent's layout params without attaching it.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.signin_event_picker_item, parent, false);
            }
            Admin event = getItem(position);
            ((TextView) row.findViewById(R.id.event_picker_item_name)).setText(event.getName());
            TextView dates = (TextView) row.findViewById(R.id.event_picker_item_dates);
            // The dates appear only when both start and end are set. Otherwise the view is hidden,
            // which also clears a recycled row that had shown dates.
            if (event.getStartDate() != null && event.getEndDate() != null) {
                // Formats start to end as dates with the year, in the event's time zone. Each row
                // gets a new Formatter because formatDateRange appends to the formatter's builder,
                // and a shared one would pile up text from other rows.
                dates.setText(DateUtils.formatDateRange(getContext(), new java.util.Formatter(new StringBuilder()),
                        event.getStartDate().getTime(), event.getEndDate().getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR, event.getTimeZone()).toString());
                dates.setVisibility(View.VISIBLE);
            } else {
                dates.setVisibility(View.GONE);
            }
            return row;
        }
    }
}
