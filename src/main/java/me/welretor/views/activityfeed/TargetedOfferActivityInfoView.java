/*
 * Shows the first targeted offer of a feed activity inside an embedded offer card. Before binding
 * the card, it logs an impression tagged with the offer id and the activities view.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.TargetedOffer;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.cards.TargetedOfferCard;

public class TargetedOfferActivityInfoView extends ActivityInfoView {

    @InjectView(R.id.targeted_offer_card_activity_style)
    TargetedOfferCard mTargetedOfferCard;

    public TargetedOfferActivityInfoView(Context context) {
        // Passes a null attribute set on to the two-argument constructor.
        this(context, null);
    }

    public TargetedOfferActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.targeted_offer_activity_style_item;
    }

    @Override
    protected void renderSingleItem(ActivityFeedItem activity) {
        // Binds mTargetedOfferCard on each render so it is set before setData runs.
        ButterKnife.inject(this);

        // An activity with no offer list, or an empty one, renders nothing and logs no impression.
        if (activity != null && activity.getTargetedOffers() != null
                && !activity.getTargetedOffers().isEmpty()) {

            TargetedOffer targetedOffer = activity.getTargetedOffers().get(0);

            MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("targetedOffer")
                .addMetadata("View", "activities")
                .addMetadata("OfferId", targetedOffer.getOfferId())
                .track();

            // The card is given the activities tracker view set, which matches the View metadata
            // in the impression.
            mTargetedOfferCard.setData(targetedOffer);
            mTargetedOfferCard.setTrackerViewSet("activities");
        }
    }
}
