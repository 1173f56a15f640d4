/*
 * Binds the TargetedOfferCard with the targeted_offer_card_activity_style id into the view's
 * mTargetedOfferCard field, and reset sets it back to null. If the view is missing,
 * findRequiredView fails and names the field.
 */
package me.welretor.views.activityfeed;

import android.view.View;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.ui.cards.TargetedOfferCard;

public class TargetedOfferActivityInfoView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, me.welretor.views.activityfeed.TargetedOfferActivityInfoView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.targeted_offer_card_activity_style, "field 'mTargetedOfferCard'");
    target.mTargetedOfferCard = (TargetedOfferCard) view;
  }

  public static void reset(me.welretor.views.activityfeed.TargetedOfferActivityInfoView target) {
    target.mTargetedOfferCard = null;
  }
}
