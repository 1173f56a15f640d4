/*
 * Lists polls from the local poll table through a loader whose query options default to GLOBAL. On
 * a fresh start it fetches the event's data dump, turns on the activity's refresh indicator and,
 * when the fetch succeeds, restarts the loader so the list queries the table again. Each poll is
 * shown as a PollCard, and an empty text appears when the query returns nothing.
 */
package me.welretor.ui.poll;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.v2.services.DataDumpFetcher;
import me.welretor.model.Poll;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.ui.cards.PollCard;

/**
 * The POLL micro app: the event's polls as poll cards, from the local poll table. The global polls come with
 * the event's data dump; a sub-class lists an item's polls ({@link #setPollQueryOptions}) and syncs them its way.
 */
public class PollListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<PollViewModelList> {
    private static final int POLL_LOADER = 0;

    protected SyncStatusUpdaterFragment mSyncStatusUpdaterFragment;

    /**
     * The options are read each time the loader is created or restarted, so setPollQueryOptions
     * has to run before onActivityCreated to affect the first query.
     */
    private PollViewModelLoader.PollQueryOptions mPollQueryOptions =
            new PollViewModelLoader.PollQueryOptions(PollViewModelLoader.PollQueryType.GLOBAL, null, null);
    private PollAdapter mAdapter;
    private TextView mEmptyView;

    /**
     * onRunning does nothing because triggerDataSync has already turned the refresh indicator on.
     */
    private final SyncStatusUpdaterFragment.OnFinishedCallback mSyncCallback = new SyncStatusUpdaterFragment.OnFinishedCallback() {
        @Override
        public void onSuccess(Bundle resultData) {
            onSyncFinished(true);
        }

        @Override
        public void onRunning() {
        }

        @Override
        public void onError(Bundle resultData) {
            onSyncFinished(false);
        }
    };

    public void setPollQueryOptions(PollViewModelLoader.PollQueryOptions pollQueryOptions) {
        mPollQueryOptions = pollQueryOptions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSyncStatusUpdaterFragment = new SyncStatusUpdaterFragment();
        mSyncStatusUpdaterFragment.setCallback(mSyncCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.poll_list_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.poll_list);
        mEmptyView = (TextView) view.findViewById(R.id.poll_list_empty);
        mAdapter = new PollAdapter();
        listView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(POLL_LOADER, null, this);
        // Syncs only on a fresh start; after a configuration change, the reused loader already has
        // the data.
        if (savedInstanceState == null) {
            triggerDataSync();
        }
    }

    @Override
    public String getViewTrackerConstant() {
        return "polls";
    }

    /** Fetches the polls from the server into the poll table; the loader shows them once they are written. */
    public void triggerDataSync() {
        // Only a BaseFragmentActivity gets the refresh indicator; under any other activity the
        // sync runs without it.
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).updateRefreshStatus(true);
        }
        // the global polls come with the event's data dump
        DataDumpFetcher.fetchDump(mSyncCallback);
    }

    private void onSyncFinished(boolean success) {
        // The sync callback can arrive after the fragment has been detached, and then it does
        // nothing.
        if (!isAdded()) {
            return;
        }
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).updateRefreshStatus(false);
        }
        // The loader is restarted only on success, so a failed sync keeps the list that is already
        // shown.
        if (success) {
            getLoaderManager().restartLoader(POLL_LOADER, null, this);
        }
    }

    @Override
    public Loader<PollViewModelList> onCreateLoader(int id, Bundle args) {
        return new PollViewModelLoader(getActivity(), mPollQueryOptions);
    }

    @Override
    public void onLoadFinished(Loader<PollViewModelList> loader, PollViewModelList data) {
        // The adapter keeps the loader's list itself rather than a copy.
        mAdapter.setPolls(data.getPolls());
        mEmptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<PollViewModelList> loader) {
        // An empty list, so the adapter no longer points at the reset loader's data.
        mAdapter.setPolls(new ArrayList<Poll>());
    }

    private class PollAdapter extends BaseAdapter {
        private List<Poll> mPolls = new ArrayList<>();

        void setPolls(List<Poll> polls) {
            mPolls = polls;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mPolls.size();
        }

        @Override
        public Poll getItem(int position) {
            return mPolls.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view only when it is a PollCard, otherwise it creates a new
            // card.
            PollCard card = convertView instanceof PollCard ? (PollCard) convertView : new PollCard(getActivity());
            card.setPoll(getItem(position));
            return card;
        }
    }
}
