/*
 * Specialises PeopleCard for a user's following or followers list: setup stores the list type and
 * user id, picks the title and hands the users to setData. The type and user id then feed the
 * tracking hooks, which send impression and action metrics through MetricBuilder, and the view-all
 * listener, which opens ConnectionsFragmentActivity for that user and type.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.User;
import me.welretor.ui.phone.ConnectionsFragmentActivity;

/**
 * A profile card previewing the people a user follows, or the people who follow the user, with a
 * "view all" that opens the matching tab of the connections screen. Hidden while the list is empty.
 */
public class ConnectionCard extends PeopleCard {

    /**
     * Any value other than TYPE_FOLLOWING is treated as followers by both the title and the
     * tracking type.
     */
    public static final int TYPE_FOLLOWING = 0;
    public static final int TYPE_FOLLOWERS = 1;
    private static final int MAX_PREVIEW_ROWS = 3;

    private int mType;
    private String mUserId;

    public ConnectionCard(Context context) {
        this(context, null);
    }

    public ConnectionCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectionCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (mMaxListItems < 0) {
            // no maxLimit in the layout: show a preview only
            mMaxListItems = MAX_PREVIEW_ROWS;
        }
    }

    /**
     * @param type {@link #TYPE_FOLLOWING} or {@link #TYPE_FOLLOWERS}
     * @param userId the user whose connections these are
     */
    public void setup(List<User> users, String viewTrackerConstant, int type, String userId) {
        // The type and user id are stored before setData runs, so the tracking methods and the
        // view-all listener read this card's values.
        mType = type;
        mUserId = userId;
        mTitleMessage = getResources().getString(type == TYPE_FOLLOWING
                ? R.string.connection_card_following : R.string.connection_card_followers);
        setData(users, viewTrackerConstant);
    }

    private String getTrackingType() {
        // Combined with a suffix in the metrics, for example following plus CardItem gives
        // followingCardItem for a tapped row.
        return mType == TYPE_FOLLOWING ? "following" : "followers";
    }

    @Override
    public void trackUserRowAction(@NonNull User user, int pos) {
        // pos is passed through unchanged as the Index metadata.
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("profileNetworkButton")
                .addMetadata("Type", getTrackingType() + "CardItem")
                .addMetadata("UserId", mUserId)
                .addMetadata("TargetUserId", user.getUserId())
                .addMetadata("Index", pos)
                .addMetadata("View", getViewTrackerConstant())
                .track();
    }

    @Override
    public void trackCardImpression() {
        MetricBuilder.create().setMetricType("impression")
                .setIdentifier("profileNetworkCard")
                .addMetadata("Type", getTrackingType())
                .addMetadata("UserId", mUserId)
                .addMetadata("Users", generateTrackedUsers())
                .track();
    }

    @Override
    public View.OnClickListener createViewAllOnClickListener(List<User> data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MetricBuilder.create().setMetricType("action")
                        .setIdentifier("profileNetworkButton")
                        .addMetadata("Type", getTrackingType() + "CardViewAll")
                        .addMetadata("UserId", mUserId)
                        .track();
                // mType is passed on so the connections screen can open on the matching list.
                mContext.startActivity(ConnectionsFragmentActivity.createConnectionsActivityIntent(mUserId, mContext, mType));
            }
        };
    }
}
