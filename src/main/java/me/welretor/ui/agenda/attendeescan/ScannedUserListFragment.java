/*
 * Shows the scanned attendees of one session. Session id and scan count come from the arguments in
 * onCreateView. Each resume restarts AttendeeScanLoader, and finished results replace the
 * adapter's data. The fragment installs its own brand-coloured toolbar with the count as subtitle.
 * On pause it sends a metric that splits the shown rows into known and placeholder attendees.
 */
package me.welretor.ui.agenda.attendeescan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

public class ScannedUserListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<AttendeeScanViewModel>> {

    /**
     * These keys are shared with ScannedUserListActivity.createIntent, which writes both values as
     * strings.
     */
    public static final String ARGS_ATTENDEE_SCAN_SESSION_ID = "attendeeScanSessionId";
    public static final String ARGS_ATTENDEE_SCAN_COUNT = "attendeeScanCount";
    /**
     * The only loader this fragment runs.
     */
    private static final int ATTENDEE_SCAN_LOADER_ID = 0;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ScannedUserListAdapter mAdapter;
    private String mSessionId;
    private String mScanCount;

    /**
     * Captured in onAttach, which runs before onCreateView, so the layout manager, adapter and
     * loader all receive a non-null context.
     */
    private Context mContext;

    public static ScannedUserListFragment createFragment() {
        return new ScannedUserListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.session_scan_list_view, container, false);

        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.scanned_user_list_recycler_view);


        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new ScannedUserListAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);


        // Arguments are optional. A missing key leaves mSessionId or mScanCount null, so the
        // loader gets a null session id and the subtitle begins with "null".
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARGS_ATTENDEE_SCAN_SESSION_ID)) {
            mSessionId = args.getString(ARGS_ATTENDEE_SCAN_SESSION_ID);
        }

        if (args != null && args.containsKey(ARGS_ATTENDEE_SCAN_COUNT)) {
            mScanCount = args.getString(ARGS_ATTENDEE_SCAN_COUNT);
        }

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public Loader<List<AttendeeScanViewModel>> onCreateLoader(int id, Bundle args) {
        // The id and args parameters are ignored; the query uses the session id read from the
        // arguments.
        return new AttendeeScanLoader(mContext, mSessionId);
    }

    @Override
    public void onLoadFinished(Loader<List<AttendeeScanViewModel>> loader, List<AttendeeScanViewModel> data) {
        // A null or empty result hides the list but leaves any earlier adapter data in place.
        if(data != null && data.size() > 0){
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.setData(data);
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<AttendeeScanViewModel>> loader) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // getView is non-null here because onResume always follows onCreateView.
        setupCustomToolbar();
        // restartLoader, unlike initLoader, drops earlier results and queries again on every
        // resume, so scans added while away appear on return.
        getLoaderManager().restartLoader(ATTENDEE_SCAN_LOADER_ID, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter list stays null until the first non-empty load, so no metric is sent before
        // that.
        if(mAdapter != null) {
            if (mAdapter.getScannedAttendeeList() != null) {
                trackAttendeeScanList(mAdapter.getScannedAttendeeList());
            }
        }
    }

    private void setupCustomToolbar(){
        Toolbar toolbar = (Toolbar)getView().findViewById(R.id.scan_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // The host must be an AppCompatActivity for the toolbar to become its support action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // Color Action Bar
        int brandColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(activity), R.color.action_bar_background, activity);
        // The colour comes from UIUtils, using the stored primary colour and the
        // action_bar_background resource.
        ColorDrawable colorDrawable = new ColorDrawable(brandColor);
        activity.getSupportActionBar().setBackgroundDrawable(colorDrawable);

        activity.getSupportActionBar().setTitle(getString(R.string.attendees));
        // The subtitle joins the count string, the attendees label and the lowercased scanned
        // label, separated by spaces.
        activity.getSupportActionBar().setSubtitle(mScanCount + " " + getString(R.string.attendees) + " " + StringUtils.lowerCase(getString(R.string.scanned)));

        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Rows whose last name matches the attendee placeholder count as unknown, and all others as
     * known. For example, 5 rows with 2 placeholders report ScanCount 3 and UnknownScanCount 2.
     * Rows in statuses 2 and 3 also carry that placeholder, so they count as unknown.
     */
    private void trackAttendeeScanList(List<AttendeeScanViewModel> attendeeScanViewModels){
        int unknownAttendees = 0;
        int knownAttendees = 0;
        if(attendeeScanViewModels != null) {
            for(AttendeeScanViewModel viewModel : attendeeScanViewModels) {
                // The comparison ignores case, so a real last name spelled like the placeholder is
                // also counted as unknown.
                if(viewModel.lastName.equalsIgnoreCase(mContext.getString(R.string.attendee)))
                    unknownAttendees++;
                else
                    knownAttendees++;
            }
        }

        // Sent as a view metric identified as scanList, tagged with the session id.
        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("scanList")
                .addMetadata("ItemId", mSessionId)
                .addMetadata("ScanCount", knownAttendees)
                .addMetadata("UnknownScanCount", unknownAttendees)
                .track();
    }
}
