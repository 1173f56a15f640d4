/*
 * Shows targeted offers loaded by a TargetedOfferLoader, with a spinner until the result arrives
 * and a message when no offers come back. onViewCreated binds the views and wires up the adapter,
 * the scroll listener and a linear layout. onActivityCreated then restarts the loader, and
 * onLoadFinished hands its result to the adapter. Each offer id gets one impression metric per
 * fragment instance as its row becomes visible, and a plain view metric is sent every time the
 * fragment pauses.
 */
package me.welretor.ui.targetedoffers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.BaseFragment;

public class TargetedOfferListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<TargetedOfferViewModel>> {

    private static final int TARGETED_OFFER_LIST_LOADER_ID = 0;
    /**
     * Taken in onAttach and used to build the loader. It is set before onActivityCreated restarts
     * that loader.
     */
    private Context mContext;
    private TargetedOfferListAdapter mTargetedOfferListAdapter;

    @InjectView(R.id.targetedOfferList) RecyclerView mTargetedOfferRecyclerView;
    @InjectView(R.id.base_list_progress) ProgressBar mLoadingView;
    @InjectView(R.id.empty_view) TextView mEmptyView;

    /**
     * Offer ids already reported as impressions for this fragment instance. An offer scrolled away
     * and back is counted once, and a duplicate id in the list is counted once too.
     */
    private Set<String> previouslyTrackedItems = new HashSet<>();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.targeted_offer_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setFlockActionBarTitle(R.string.targeted_offers);
        // Injection has to come before any use of the three bound view fields below.
        ButterKnife.inject(this, view);
        mLoadingView.setVisibility(View.VISIBLE);
        setHasOptionsMenu(true);
        // The adapter starts without data and reports zero items until onLoadFinished calls
        // setData.
        mTargetedOfferListAdapter = new TargetedOfferListAdapter();
        mTargetedOfferRecyclerView.setAdapter(mTargetedOfferListAdapter);
        setupTrackingCardImpression();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mTargetedOfferRecyclerView.setLayoutManager(mLayoutManager);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This uses the activity's loader manager, so id 0 lives in the activity's id space.
        // restartLoader discards any loader already kept under that id and starts a fresh load
        // each time the activity is created.
        getActivity().getSupportLoaderManager().restartLoader(TARGETED_OFFER_LIST_LOADER_ID, null, this);
    }

    @Override
    public String getViewTrackerConstant() {
        // The same name that the metrics below and the adapter's card tracking use.
        return "targetedOffersList";
    }

    @Override
    public void onPause() {
        super.onPause();
        // One view metric is sent per pause, so each visit that ends with the fragment pausing
        // records one.
        trackMetricOnOfferListView();
    }

    @Override
    public Loader<List<TargetedOfferViewModel>> onCreateLoader(int id, Bundle args) {
        return new TargetedOfferLoader(mContext);
    }

    @Override
    public void onLoadFinished(Loader<List<TargetedOfferViewModel>> loader, List<TargetedOfferViewModel> data) {
        // Null and empty results both hide the list and show the no_offers text.
        mLoadingView.setVisibility(View.GONE);
        if(data != null && data.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mTargetedOfferRecyclerView.setVisibility(View.VISIBLE);
            // getActivity supplies the context the adapter inflates its cards with.
            mTargetedOfferListAdapter.setData(getActivity(), data);
        } else {
            mTargetedOfferRecyclerView.setVisibility(View.GONE);
            mEmptyView.setText(R.string.no_offers);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<TargetedOfferViewModel>> loader) { /*no-op*/ }

    private void setupTrackingCardImpression() {
        // RecyclerView also calls onScrolled with dx and dy of 0 when the visible range changes
        // after a layout. That lets the first visible offers be reported without any scrolling.
        mTargetedOfferRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //Checking Adapter is not null
                super.onScrolled(recyclerView, dx, dy);
                if (mTargetedOfferListAdapter != null) {
                    List<TargetedOfferViewModel> targetedOfferViewModelList = mTargetedOfferListAdapter.getTargetedOfferViewModelList();
                    if (targetedOfferViewModelList != null && !targetedOfferViewModelList.isEmpty()) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int firstVisible = layoutManager.findFirstVisibleItemPosition();
                        int lastVisible = layoutManager.findLastVisibleItemPosition();
                        // findFirstVisibleItemPosition returns -1 when nothing is shown, so the
                        // start is clamped to 0. If lastVisible is also -1, the loop never runs,
                        // and the size bound keeps positions inside the list. For example, first 2
                        // and last 4 checks offers 2, 3 and 4.
                        for (int i = Math.max(firstVisible, 0); i <= lastVisible && i < targetedOfferViewModelList.size(); i++) {
                            TargetedOfferViewModel targetedOfferViewModel = targetedOfferViewModelList.get(i);
                            //Identifying the Item
                            String offerID = targetedOfferViewModel.offerID;
                            //Just checking if we already tracked the item
                            if (!previouslyTrackedItems.contains(offerID)) {
                                //If we have not tracked it already, then we add the item and
                                //call tracking impression.
                                previouslyTrackedItems.add(offerID);
                                trackTargetedOfferCardImpression(offerID);
                            }
                        }
                    }
                }
            }
        });
    }

    private void trackMetricOnOfferListView() {
        MetricBuilder.create()
        .setMetricType("view")
        .setIdentifier("targetedOffersList")
        .track();
    }

    private void trackTargetedOfferCardImpression(String givenOfferID) {
        // Tagged with the same view name that getViewTrackerConstant returns and the adapter sets
        // on cards.
        MetricBuilder.create()
        .setMetricType("impression")
        .setIdentifier("targetedOffer")
        .addMetadata("View", "targetedOffersList")
        .addMetadata("OfferId", givenOfferID)
        .track();
    }
}
