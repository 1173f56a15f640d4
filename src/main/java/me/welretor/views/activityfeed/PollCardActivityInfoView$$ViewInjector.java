/*
 * Binds the PollCard with the poll_card_activity_style id into the view's mPollCard field, and
 * reset sets that field back to null.
 */
package me.welretor.views.activityfeed;

import android.view.View;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.ui.cards.PollCard;

public class PollCardActivityInfoView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, me.welretor.views.activityfeed.PollCardActivityInfoView target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and its message names the field.
    view = finder.findRequiredView(source, R.id.poll_card_activity_style, "field 'mPollCard'");
    target.mPollCard = (PollCard) view;
  }

  public static void reset(me.welretor.views.activityfeed.PollCardActivityInfoView target) {
    target.mPollCard = null;
  }
}
