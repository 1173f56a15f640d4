/*
 * Shows a horizontal card of recommended sessions that have not started yet, with at most
 * MAX_RECOMMENDATION of them. setup tags each item with its algorithm id and a fresh header UUID,
 * keeps the future sessions, passes them to setData and logs one header impression. While the card
 * is attached, it listens for which horizontal items are visible and logs a per-item impression
 * whenever that set changes. setItemAlgorithmMap must come before setup for the tags to be
 * applied.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.image.Utils;
import me.welretor.model.Item;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.agenda.AgendaViewModel;
import me.welretor.util.DateUtils;

public class SessionRecommendationCard extends AgendaCardView implements ListCardView.VisibleHorizontalItemsListener {


    /**
     * Visible indexes from the last scroll callback, kept so that a callback with the same set
     * logs nothing.
     */
    private Set<Integer> previouslyTrackedItems;
    /**
     * Item id mapped to algorithm id. Items missing from it keep their current algorithm and
     * header ids.
     */
    Map<String, Integer> mItemAlgorithmMap = new HashMap<>();
    private List<Item> mSessions = new ArrayList<>();
    private List<String> mSessionIds = new ArrayList<>();
    public static final int MIN_RECOMMENDATION = 3;
    /**
     * That is 5: setup stops once this many sessions are kept.
     */
    public static final int MAX_RECOMMENDATION = MIN_RECOMMENDATION + 2;
    /**
     * Made new on each setup and sent with every header and card impression, so the two kinds of
     * event can be linked.
     */
    private String mUUID;

    public SessionRecommendationCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        previouslyTrackedItems = new HashSet<>();
    }

    public SessionRecommendationCard(Context context) {
        this(context, null);
    }

    public SessionRecommendationCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setItemAlgorithmMap(Map<String, Integer> itemAlgorithmMap) {
        mItemAlgorithmMap = itemAlgorithmMap;
    }

    public List<Item> getSessions() {
        return mSessions;
    }

    public void setup(@NonNull List<AgendaViewModel> agendaViewModels, String viewTrackerConstant) {
        mUUID = Utils.generateUUID();
        mSessions = new ArrayList<>();
        mSessionIds = new ArrayList<>();
        int count = 0;
        for (AgendaViewModel agendaViewModel : agendaViewModels) {
            Item item = agendaViewModel.getItem();
            // Items are tagged before the date filter, so past items in the map are changed too,
            // even though they are dropped.
            if (!mItemAlgorithmMap.isEmpty() && mItemAlgorithmMap.containsKey(item.getId())) {
                item.setAlgorithmId(mItemAlgorithmMap.get(item.getId()));
                item.setHeaderId(mUUID);
            }
            // Past sessions are skipped without counting. Example: 8 models whose first two are in
            // the past keep models 3 to 7.
            if (!DateUtils.isInPast(item.getStartDate())) {
                mSessions.add(item);
                mSessionIds.add(item.getId());
                count++;
            }
            if (count >= MAX_RECOMMENDATION) {
                break;
            }
        }
        setData(mSessions, viewTrackerConstant);
        // Logs once per setup, after the list is final.
        trackAllItemsCardImpression(mSessions);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the removal on detach, so scroll callbacks arrive only while the view is on
        // screen.
        addVisibleHorizontalItemsListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeVisibleHorizontalItemsListener();
    }

    @Override
    public View createRowView(Item item, int pos) {
        View row = AgendaCursorAdapter.newView(mContext, null);
        AgendaCursorAdapter.bindView(mContext, row, item, true);
        // Each row gets the fixed card width and height from dimens, whatever the content.
        row.setLayoutParams(new FrameLayout.LayoutParams((int) mContext.getResources().getDimension(R.dimen.agenda_list_simple_card_width),
                (int) mContext.getResources().getDimension(R.dimen.agenda_list_simple_card_height)));
        return row;
    }

    @Override
    public void onHorizontalScroll(Set<Integer> visibleItems) {
        // On any change, every visible index is logged again, not only the new ones. Going from
        // {0,1} to {0,1,2} logs 0, 1 and 2. Each index is used to look up mSessions directly.
        if (!visibleItems.equals(previouslyTrackedItems)) {
            for (int index : visibleItems) {
                Item item = mSessions.get(index);
                trackIndividualItemCardImpression(item);
            }
        }
        previouslyTrackedItems = visibleItems;
    }

    private void trackAllItemsCardImpression(List<Item> items) {
        List<TrackerHelper.TrackedSessionRecommendation> trackedSessionRecommendations = new ArrayList<>();
        for (Item item : items) {
            trackedSessionRecommendations.add(new TrackerHelper.TrackedSessionRecommendation(item.getId(), item.getAlgorithmId()));
        }

        // An empty session list sends no header event.
        if (trackedSessionRecommendations.size() > 0) {
            MetricBuilder.create()
                    .setMetricType("impression")
                    .setIdentifier("sessionRecommendationHeader")
                    .addMetadata("HeaderId", mUUID)
                    .addMetadata("RecommendationObjects", trackedSessionRecommendations)
                    .track();
        }
    }

    private void trackIndividualItemCardImpression(Item item) {
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("sessionRecommendationCard")
                .addMetadata("HeaderId", mUUID)
                .addMetadata("ItemId", item.getId())
                .addMetadata("AlgorithmId", item.getAlgorithmId())
                .track();
    }

}
