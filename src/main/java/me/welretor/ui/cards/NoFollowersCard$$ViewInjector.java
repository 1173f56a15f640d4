/*
 * Binds and clears the single action button of a NoFollowersCard, looking it up by id in source as
 * a required view.
 */
package me.welretor.ui.cards;

import android.view.View;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.views.ColoredButton;

public class NoFollowersCard$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, NoFollowersCard target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_no_followers_action_button, "field 'mActionButton'");
    target.mActionButton = (ColoredButton) view;
  }

  public static void reset(NoFollowersCard target) {
    target.mActionButton = null;
  }
}
