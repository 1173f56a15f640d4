/*
 * Binds the nine child views of the hero shot view to its annotated fields and clears them again.
 * inject must run after the hero shot layout has been inflated into source, and reset drops the
 * references.
 */
package me.welretor.ui.user.profilev2;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.views.CircularPersonView;
import me.welretor.views.ColoredButton;

/**
 * A view injector for {@link me.welretor.ui.user.profilev2.ProfileHeroShotView}.
 * <p>
 * This code is generated using Butter Knife.
 */
public class ProfileHeroShotView$$ViewInjector {
  /**
   * Each id is looked up as a required view in source and cast to its field's type. If the layout
   * holds a view of a different class, the cast throws ClassCastException. The quoted field name
   * is passed to the finder along with the id.
   */
  public static void inject(ButterKnife.Finder finder, ProfileHeroShotView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hero_shot_img, "field 'mUserImg'");
    target.mUserImg = (CircularPersonView) view;
    view = finder.findRequiredView(source, R.id.first_button, "field 'mFirstButton'");
    target.mFirstButton = (ColoredButton) view;
    view = finder.findRequiredView(source, R.id.request_meeting_button, "field 'mRequestMeetingButton'");
    target.mRequestMeetingButton = (ColoredButton) view;
    view = finder.findRequiredView(source, R.id.hero_shot_name, "field 'mName'");
    target.mName = (TextView) view;
    view = finder.findRequiredView(source, R.id.hero_shot_title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.hero_shot_company, "field 'mCompany'");
    target.mCompany = (TextView) view;
    view = finder.findRequiredView(source, R.id.hero_shot_linkedin, "field 'mLinkedin'");
    target.mLinkedin = (LinkedinSocialButton) view;
    view = finder.findRequiredView(source, R.id.hero_shot_twitter, "field 'mTwitter'");
    target.mTwitter = (TwitterSocialButton) view;
    view = finder.findRequiredView(source, R.id.hero_shot_facebook, "field 'mFacebook'");
    target.mFacebook = (FacebookSocialButton) view;
  }

  /**
   * This nulls exactly the fields that inject sets, leaving the target with no references to the
   * views it was bound to.
   */
  public static void reset(ProfileHeroShotView target) {
    target.mUserImg = null;
    target.mFirstButton = null;
    target.mRequestMeetingButton = null;
    target.mName = null;
    target.mTitle = null;
    target.mCompany = null;
    target.mLinkedin = null;
    target.mTwitter = null;
    target.mFacebook = null;
  }
}
