/*
 * Shows one poll in the activity feed. renderSingleItem binds the embedded poll card, logs an
 * impression metric carrying the poll id, and then passes the poll to the card, tagged with the
 * activities tracker view set.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.cards.PollCard;

public class PollCardActivityInfoView extends ActivityInfoView {

    @InjectView(R.id.poll_card_activity_style)
    PollCard mPollCard;

    public PollCardActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.poll_card_activity_style_item;
    }

    @Override
    protected void renderSingleItem(ActivityFeedItem activity) {
        // Injection runs on every render, so mPollCard is bound before the card methods below use
        // it.
        ButterKnife.inject(this);

        // When the activity or its context is missing, nothing is rendered and no impression is
        // logged.
        if (activity != null && activity.getActivityContext() != null) {
            MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("globalPollCard")
                .addMetadata("PollId", activity.getActivityContext().getPoll().getId())
                .track();
            mPollCard.setPoll(activity.getActivityContext().getPoll());
            mPollCard.setTrackerViewSet("activities");
            // The card's name layout is moved to the bottom for the feed styling.
            mPollCard.moveNameLayoutToBottom();
        }
    }
}
