/*
 * A people card that shows an exhibitor's booth staff and tags every analytics event it sends with
 * that exhibitor's item id. setup stores the id and then passes the users to setData. A row tap
 * sends an action metric, and an impression sends the list of tracked users. "View all" opens the
 * booth staff list screen for the same item and logs its own action.
 */
package me.welretor.ui.exhibitor.boothstaff;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.model.User;
import me.welretor.ui.cards.PeopleCard;

public class BoothStaffCard extends PeopleCard {
    /**
     * Set by setup; it stays null until then, and every metric and the view-all intent read it.
     */
    private String mItemId;

    public BoothStaffCard(Context context) {
        this(context, null);
    }

    public BoothStaffCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoothStaffCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The id is stored before setData, so anything setData triggers already sees it.
     */
    public void setup(List<User> data, String itemId, String viewTrackerConstant) {
        mItemId = itemId;
        setData(data, viewTrackerConstant);
    }

    @Override
    public void trackUserRowAction(@NonNull User user, int position) {
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("exhibitorProfileButton")
                .addMetadata("ItemId", mItemId)
                .addMetadata("UserId", user.getUserId())
                .addMetadata("Type", "user")
                .track();
    }

    @Override
    public void trackCardImpression() {
        // The booth staff metadata is the user list built by generateTrackedUsers from the card's
        // data.
        MetricBuilder.create().setMetricType("impression")
                .setIdentifier("exhibitorBoothStaffCard")
                .addMetadata("ItemId", mItemId)
                .addMetadata("BoothStaff", generateTrackedUsers())
                .track();
    }



    @Override
    public View.OnClickListener createViewAllOnClickListener(List<User> data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list screen for this item first, then sends the view-all action
                // metric.
                mContext.startActivity(BoothStaffListFragmentActivity.createIntent(mContext, mItemId));
                trackViewAllAction();
            }
        };
    }

    private void trackViewAllAction() {
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("exhibitorProfileButton")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Type", "boothStaffCardViewAll")
                .track();
    }
}
