package me.welretor.ui.channels.topicchannel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.gmariotti.recyclerview.adapter.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.channels.ChannelRoomNetworkAdapter;
import me.welretor.ui.channels.NetworkStateReceiver;
import me.welretor.util.DDLog;

/**
 * TopicListFragment
 * Fragment to display Topic channels
 */
public class TopicListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<List<TopicChannelViewModel>>,
        NetworkStateReceiver.NetworkChangeEventListener,
    ChannelRoomNetworkAdapter.ChannelFetcherListener{

    /**
     * Loader ID for the channel list in this fragment's LoaderManager. restartLoader reuses it, so
     * each new load replaces the earlier one instead of running alongside it.
     */
    private static final int CHANNEL_ROOM_LIST_LOADER_ID = 1900;
    private Context mContext;
    // The intent that was used to start this activity (or the fragment Arguments if fragment based)
    private Intent intent;
    // RecyclerView to display Channels
    private RecyclerView mRecyclerView;
    // TextView for the Empty state View
    private TextView mEmptyView;
    // MenuItem for the sync Icon in the ActionBar
    private MenuItem mSyncMenuItem;
    // Channel Room information
    private ChannelRoomNetworkAdapter mChannelRoomNetworkAdapter;
    // The adapter for our channel recyclerview
    private TopicListAdapter mAdapter;
    private BroadcastReceiver mNetworkStateReceiver;
    private LinearLayoutManager mLayoutManager;

    /**
     * Map containing association to channelId and trackedChannelObject
     */
    private Map<String, TrackerHelper.TrackedChannel> trackedChannels = new HashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so connectivity changes are heard
        // for the fragment's whole life, not only while it is visible. Both calls must stay paired
        // on the same activity.
        mNetworkStateReceiver = new NetworkStateReceiver(this);
        getActivity().registerReceiver(mNetworkStateReceiver, new IntentFilter(
                android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.channel_list_view_layout, container, false);
        intent = BaseFragmentActivity.fragmentArgumentsToIntent(getArguments());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.topic_list_recycler_view);
        mEmptyView = (TextView) rootView.findViewById(R.id.empty_view);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new TopicListAdapter(mContext);
        // We wrap the adapter in a SwingBottomInAnimationAdapter to animate items sliding in from the bottom
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter, mRecyclerView);
        mRecyclerView.setAdapter(swingBottomInAnimationAdapter); // Our Adapter
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the "TITLE" extra from the fragment arguments and falls back to the generic
        // channels string when it is absent. This relies on intent being set in onCreateView,
        // which runs before this method.
        String title = intent.hasExtra("TITLE") ? intent.getStringExtra("TITLE") : getResources().getString(R.string.channels);
        //Sets title on action bar
        setActionBarTitle(title);
        // Runs on every onActivityCreated and replaces mChannelRoomNetworkAdapter with a new
        // instance each time.
        triggerDataSync();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports every channel collected so far. trackedChannels is not cleared here, so a later
        // stop reports the same channels again plus any new ones.
        trackChannelImpression();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNetworkStateReceiver != null) {
            getActivity().unregisterReceiver(mNetworkStateReceiver);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.chat_room_menu, menu);
        mSyncMenuItem = menu.findItem(R.id.menu_syncing);
        // The sync item shows an indeterminate progress view instead of an icon. channelFetchEvent
        // toggles its visibility.
        mSyncMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }

    @Override
    public void channelFetchEvent(boolean value) {
        // true shows the sync item and false hides it. The isVisible checks skip redundant
        // updates, and nothing happens until onCreateOptionsMenu has set mSyncMenuItem.
        if (value) {
            if (mSyncMenuItem != null && !mSyncMenuItem.isVisible()) {
                updateActionBarSync(true);
            }
        } else {
            if (mSyncMenuItem != null && mSyncMenuItem.isVisible()) {
                updateActionBarSync(false);
            }
        }
    }


    /**
     * Implementation of abstract Method to get view tracking constant
     *
     * @return view tracking constant for the channel list
     */
    @Override
    public String getViewTrackerConstant() {
        return "channels";
    }

    /*******************************
     * Override Lifecycle methods
     *******************************/

    @Override
    public void onResume() {
        super.onResume();
        // Trigger the loader to begin loading the Channel Room(s) and add the callback
        getLoaderManager().restartLoader(CHANNEL_ROOM_LIST_LOADER_ID, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter exists only after triggerDataSync, hence the null check. Only the current
        // instance is cleaned.
        if (mChannelRoomNetworkAdapter != null)
            mChannelRoomNetworkAdapter.clean();
    }

    /**
     * Show or hide the network error message when the network connection changes
     *
     * @param isConnected whether the device is connected
     */
    @Override
    public void onReceive(final boolean isConnected) {
        if (isConnected) {
            hideNetworkErrorFrame();
        } else {
            showNetworkErrorFrame();
        }
    }

    /**************************************
     * Loader or Callback Operations
     *************************************/
    @Override
    public Loader<List<TopicChannelViewModel>> onCreateLoader(int id, Bundle args) {
        return new TopicChannelListLoader(mContext);
    }

    @Override
    public void onLoadFinished(Loader<List<TopicChannelViewModel>> loader, List<TopicChannelViewModel> data) {
        // A null list and an empty list both show the empty view. The adapter keeps whatever data
        // it had before.
        if (data != null && data.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.setData(data);
            // Only non-empty results feed the metrics map. Entries are keyed by roomId, so
            // reloading the same room overwrites its entry.
            buildChannelMetricsMap(data);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<TopicChannelViewModel>> loader) {
        // Do nothing, we handle the list in onLoadFinished
    }


    /*******************************
     * Private methods for Network
     ******************************/

    /**
     * Sync local data with remote repositories
     */
    private void triggerDataSync() {
        getActivity().setProgressBarIndeterminateVisibility(true);
        mChannelRoomNetworkAdapter = new ChannelRoomNetworkAdapter(TopicListFragment.this, null, null);
        mChannelRoomNetworkAdapter.fetchRooms();
        mChannelRoomNetworkAdapter.fetchBlockedUsers();
    }

    private void updateActionBarSync(boolean set) {
        mSyncMenuItem.setVisible(set);
    }

    /**
     * Show a network error message
     */
    private void showNetworkErrorFrame() {
        ((BaseFragmentActivity) getActivity()).showNetworkErrorFrame();
    }

    /**
     * Hide the network error message
     */
    private void hideNetworkErrorFrame() {
        ((BaseFragmentActivity) getActivity()).hideNetworkErrorFrame();
    }

    /**
     * Creates a Map associating channels from TopicChannelViewModels to a Channel Metrics Object.
     *
     * @param topicChannelViewModels channels to track
     */
    private void buildChannelMetricsMap(List<TopicChannelViewModel> topicChannelViewModels) {
        for (TopicChannelViewModel viewModel : topicChannelViewModels) {
            try {
                // TrackedChannel needs roomId as an int. A non-numeric id is logged and left out
                // of the metrics, and the remaining channels are still processed.
                trackedChannels.put(viewModel.roomId, new TrackerHelper.TrackedChannel(Integer.parseInt(viewModel.roomId),
                        viewModel.isMember, viewModel.unReadMessageCount, viewModel.memberCount));
            } catch (NumberFormatException nfe) {
                DDLog.e(nfe.getMessage(), nfe);
            }
        }
    }

    /**
     * Tracks view for channels list
     */
    private void trackChannelImpression() {
        // The map values are copied into a new list, so the metadata is a snapshot of the channels
        // at this moment.
        MetricBuilder.create()
                .setMetricType("impression").setIdentifier("channelList")
                .addMetadata("channels", new ArrayList<>(trackedChannels.values()))
                .track();
    }
}
