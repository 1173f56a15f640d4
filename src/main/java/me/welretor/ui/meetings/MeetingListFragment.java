/*
 * Shows the user's meetings in a list. On every resume it requests all meetings from the server,
 * filters and sorts the result, and hands it to ScheduledMeetingsAdapter. The last result is kept
 * in meetingListResponse, so when the view is recreated onViewCreated rebuilds the rows at once,
 * before the new fetch returns. A failed fetch hides the loading view and moves to a
 * RequestErrorFragment.
 */
package me.welretor.ui.meetings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.MeetingModel;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.requestmeeting.RequestErrorFragment;
import me.welretor.ui.util.DividerItemDecoration;
import me.welretor.util.DDLog;

public class MeetingListFragment extends BaseFragment {

    private ScheduledMeetingsAdapter scheduledMeetingsAdapter;
    private ProgressBar mLoadingView;
    private TextView mEmptyView;
    @InjectView(R.id.pendingInvites)
    RecyclerView pendingInvites;
    @InjectView(R.id.scheduledMeetings)
    RecyclerView scheduledMeetingsList;
    /**
     * Holds the last successful server result; null until the first response arrives.
     */
    private List<MeetingModel> meetingListResponse;

    public static MeetingListFragment createInstance() {
        return new MeetingListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFlockActionBar();
        setHasOptionsMenu(true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meetings_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setFlockActionBarTitle(R.string.meetings_title);
        // Must run before the two injected RecyclerViews are used below, because the generated
        // injector fills them by id.
        ButterKnife.inject(this, view);
        mLoadingView = (ProgressBar) view.findViewById(R.id.base_list_progress);
        // Stays visible until a response arrives: success hides it through makeListVisible, and
        // failure hides it in onErrorResponse.
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        scheduledMeetingsList.setLayoutManager(new LinearLayoutManager(scheduledMeetingsList.getContext(), LinearLayoutManager.VERTICAL, false));
        scheduledMeetingsList.addItemDecoration(new DividerItemDecoration(scheduledMeetingsList.getContext().getResources().getDrawable(R.drawable.grey_horizontal_line), false, false));
        scheduledMeetingsAdapter = new ScheduledMeetingsAdapter(getActivity());
        scheduledMeetingsList.setAdapter(scheduledMeetingsAdapter);
        // A cached result restores the list immediately. With a null or empty cache the loading
        // view stays up until the fetch finishes.
        if (meetingListResponse != null && !meetingListResponse.isEmpty()) {
            makeListVisible();
            setupListAdapter(meetingListResponse);
            checkEmpty(meetingListResponse);
        }

    }

    @Override
    public String getViewTrackerConstant() {
        return "meetingViewAll";
    }

    @Override
    public void onResume() {
        super.onResume();
        trackMetricForMeetingListView();
        // Fetches on every resume, not only the first, so returning from the details screen
        // reloads the list.
        triggerDataSync();
    }

    private void triggerDataSync() {
        ServerApi.getAllMeetings(new MeetingListApiCallBack());
    }


    /**
     * The adapter count always includes the header row, so a count of 1 or less means no meeting
     * passed the filter. Example: 3 meetings all filtered out give a count of 1, and the empty
     * view replaces the list.
     */
    private void checkEmpty(List<MeetingModel> meetingListResponse) {
        if ((meetingListResponse == null || meetingListResponse.isEmpty())
                || (scheduledMeetingsAdapter != null) && (scheduledMeetingsAdapter.getItemCount() <= 1)) {
            mEmptyView.setVisibility(View.VISIBLE);
            scheduledMeetingsList.setVisibility(View.GONE);
        }

    }

    private void makeListVisible() {
        mLoadingView.setVisibility(View.GONE);
        scheduledMeetingsList.setVisibility(View.VISIBLE);
    }

    private void setupListAdapter(List<MeetingModel> meetingListResponse) {
        List<MeetingModel> filteredMeetingList = new ArrayList<>();
        // Keeps a meeting only when its first member's invite status is neither 2 nor 3 and its
        // own status is not 1. get(0) requires every meeting to have at least one member.
        for (MeetingModel meeting : meetingListResponse) {
            //Filter meetings by the first member's invite status and the meeting status.
            if (meeting.getMembers().get(0).getInviteStatusID() != 2 && meeting.getMembers().get(0).getInviteStatusID() != 3 && meeting.getStatusID() != 1) {
                filteredMeetingList.add(meeting);
            }
        }
        //sort by meeting start date
        Collections.sort(filteredMeetingList, new MeetingModel.MeetingStartDateComparator());
        // Replaces the adapter's whole list at once, which also refreshes its time zone and
        // redraws it.
        scheduledMeetingsAdapter.setAllMeetings(filteredMeetingList);
    }

    private class MeetingListApiCallBack extends NetworkRequestCallBack<MeetingModel> {
        @Override
        public void onErrorResponse(VolleyError error) {
            DDLog.d("onErrorResponse");
            mLoadingView.setVisibility(View.GONE);
            super.onErrorResponse(error);
            // The loading view is hidden first. getString and nextFragment need the fragment to be
            // attached, so a detached fragment stops here.
            if (!isAdded()) {
                return;
            }
            RequestErrorFragment errorFragment = RequestErrorFragment.createInstance(getString(R.string.trouble_syncing_title),
                    getString(R.string.trouble_syncing_message),
                    3);
            nextFragment(errorFragment, false);
        }

        @Override
        protected void handleResponse(ApiResponse<MeetingModel> response) {
            DDLog.d("handleResponse");
            // The raw cast treats the value as a list of meetings, although the callback is typed
            // on a single MeetingModel.
            meetingListResponse = (List) response.getValue();
            makeListVisible();
            setupListAdapter(meetingListResponse);
            checkEmpty(meetingListResponse);

        }
    }

    private void trackMetricForMeetingListView() {
        // Logged under the same identifier that getViewTrackerConstant returns.
        MetricBuilder.create("view", getViewTrackerConstant()).track();
    }
}
