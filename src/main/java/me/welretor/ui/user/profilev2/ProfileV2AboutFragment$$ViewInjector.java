/*
 * Binds the about fragment's four view fields from a layout and clears them again. inject looks up
 * each view by its resource id and casts it into the matching field of the target. reset nulls the
 * same four fields once the view is no longer in use.
 */
package me.welretor.ui.user.profilev2;

import android.view.View;

import butterknife.ButterKnife;

import me.welretor.R;

public class ProfileV2AboutFragment$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, so a missing id fails at once, with the quoted field name
   * in the message. It does not leave a null field behind.
   */
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.user.profilev2.ProfileV2AboutFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_v2_about_scrollview, "field 'mObservableScrollView'");
    target.mObservableScrollView = (me.welretor.ui.views.parallexedtabs.ObservableScrollView) view;
    view = finder.findRequiredView(source, R.id.profile_about_collapsable_web_card, "field 'mCollapsableAboutWebCardView'");
    target.mCollapsableAboutWebCardView = (me.welretor.ui.cards.CollapsableAboutWebCardView) view;
    view = finder.findRequiredView(source, R.id.profile_interests_card, "field 'mInterestsCard'");
    target.mInterestsCard = (me.welretor.ui.cards.InterestsCardView) view;
    view = finder.findRequiredView(source, R.id.profile_achievements_card, "field 'mAchievementsCard'");
    target.mAchievementsCard = (me.welretor.ui.cards.AchievementsCard) view;
  }
  /**
   * Nulls exactly the fields that inject sets, so the fragment keeps no reference to a discarded
   * view tree.
   */
  public static void reset(me.welretor.ui.user.profilev2.ProfileV2AboutFragment target) {
    target.mObservableScrollView = null;
    target.mCollapsableAboutWebCardView = null;
    target.mInterestsCard = null;
    target.mAchievementsCard = null;
  }
}
