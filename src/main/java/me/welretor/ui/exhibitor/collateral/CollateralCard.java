/*
 * Shows an item's collateral as a card. setup stores the item and exhibitor IDs, sets a plural
 * subtitle from the list size and hands the list to the inherited setData; the base card then
 * calls createRowView for each row it builds. Each row is a CollateralItemRow bound to the same
 * IDs and tracker constant. The card reports an impression listing its shown rows, and its
 * view-all listener opens CollateralListFragmentActivity with the IDs and reports that tap.
 */
package me.welretor.ui.exhibitor.collateral;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.db.spec.Collateral;
import me.welretor.ui.cards.ListCardView;

/**
 * A card to list collateral associated with an item
 */

public class CollateralCard extends ListCardView<Collateral> {

    private String mItemId;
    private String mExhibitorUID;

    public CollateralCard(final Context context) {
        this(context, null);
    }

    public CollateralCard(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollateralCard(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before any rows are created, since createRowView and the trackers read mItemId and
     * mExhibitorUID. A null list leaves the subtitle untouched but is still passed to setData.
     */
    public void setup(List<Collateral> data, String itemId, String exhibitorUID, String viewTrackerConstant) {
        mItemId = itemId;
        mExhibitorUID = exhibitorUID;

        if (data != null) {
            // data.size() serves both as the quantity that picks the plural form and as the format
            // argument, so a list of 3 yields the plural form filled with 3.
            mSubtitleMessage = getResources().getQuantityString(R.plurals.items, data.size(), data.size());
        }
        setData(data, viewTrackerConstant);
    }

    /**
     * CollateralItemRow is a custom view whose actions (download, email, share)
     * are accessible via a BottomSheet
     */
    @Override
    public View createRowView(final Collateral collateral, final int pos) {
        CollateralItemRow row = new CollateralItemRow(mContext);
        row.setData(collateral, mItemId, mExhibitorUID, getViewTrackerConstant());
        return row;
    }

    @Override
    public void trackCardImpression() {
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("exhibitorCollateralCard")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Collateral", generateTrackedCollateral())
                .track();
    }

    @Nullable
    @Override
    public View.OnClickListener createViewAllOnClickListener(List<Collateral> data) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Launch CollateralListFragmentActivity
                mContext.startActivity(CollateralListFragmentActivity.createIntent(mContext, mItemId, mExhibitorUID));
                trackViewAllAction();
            }

        };
    }

    private void trackViewAllAction() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("exhibitorProfileButton")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Type", "collateralCardViewAll")
                .track();
    }

    private List<TrackerHelper.TrackedCollateral> generateTrackedCollateral() {
        List<TrackerHelper.TrackedCollateral> collateralToTrack = new ArrayList<TrackerHelper.TrackedCollateral>();
        // Reads indices 0 to mNumRows - 1 of mData, so mData must hold at least mNumRows entries.
        // Each entry becomes a TrackedCollateral of name, file, preview URL and ID.
        for (int i = 0; i < mNumRows; i++) {
            Collateral collateral = mData.get(i);
            collateralToTrack.add(new TrackerHelper.TrackedCollateral(collateral.getName(), collateral.getFile(), collateral.getPreviewImageUrl(), collateral.getCollateralID()));
        }

        return collateralToTrack;
    }

}
