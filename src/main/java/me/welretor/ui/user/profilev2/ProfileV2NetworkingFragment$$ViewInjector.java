/*
 * Binds the four view fields of ProfileV2NetworkingFragment by resource id from the inflated
 * source, casting each view to its field's type, and clears them again in reset. Each
 * findRequiredView call is given a field description to use when the view is missing.
 */
package me.welretor.ui.user.profilev2;

import android.view.View;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.ui.cards.ConnectionCard;
import me.welretor.ui.cards.NoFollowersCard;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;

public class ProfileV2NetworkingFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final ProfileV2NetworkingFragment target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.profile_v2_networking_scrollview, "field 'mObservableScrollView'");
    target.mObservableScrollView = ((ObservableScrollView)view);


    view = finder.findRequiredView(source, R.id.profile_following_card, "field 'mFollowingCard'");
    target.mFollowingCard = ((ConnectionCard)view);
    view = finder.findRequiredView(source, R.id.profile_followers_card, "field 'mFollowersCard'");
    target.mFollowersCard = ((ConnectionCard)view);
    view = finder.findRequiredView(source, R.id.profile_no_followers_card, "field 'mNoFollowersCard'");
    target.mNoFollowersCard = ((NoFollowersCard)view);
  }

  public static void reset(ProfileV2NetworkingFragment target) {
    // Nulls exactly the fields that inject set, so the fragment stops referencing views from a
    // destroyed layout.
    target.mObservableScrollView = null;

    target.mFollowingCard = null;
    target.mFollowersCard = null;
    target.mNoFollowersCard = null;
  }
}
