/*
 * Binds CreateProfileFragment's view fields to views found in a layout source through
 * ButterKnife's Finder, and connects the LinkedIn button's clicks to linkedinButtonOnClick. inject
 * must run after the views exist. reset nulls every field that inject set, so the fragment keeps
 * no references to views it no longer shows. Each lookup goes through findRequiredView, whose
 * message names the field and method tied to the id, for reporting when the id is missing.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.views.CircularPersonView;

public class CreateProfileFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.linkedinprofileimporter.CreateProfileFragment target, Object source) {
    View view;
    // One local is reused for every lookup, and each view is cast to the type of the field it
    // fills.
    view = finder.findRequiredView(source, R.id.linkedin_button, "field 'mImportLinkedinButton' and method 'linkedinButtonOnClick'");
    target.mImportLinkedinButton = (Button) view;
    // The listener holds the final target and forwards each click to it, ignoring the clicked
    // view.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.linkedinButtonOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.connected_to_linkedin_view, "field 'connectedToLinkedInview'");
    target.connectedToLinkedInview = (TextView) view;
    // The edit-text ids are stored in TextView fields, so only TextView methods are used through
    // them.
    view = finder.findRequiredView(source, R.id.first_name_editText, "field 'mFirstName'");
    target.mFirstName = (TextView) view;
    view = finder.findRequiredView(source, R.id.last_name_editText, "field 'mLastName'");
    target.mLastName = (TextView) view;
    view = finder.findRequiredView(source, R.id.title_editText, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.company_editText, "field 'mCompany'");
    target.mCompany = (TextView) view;
    view = finder.findRequiredView(source, R.id.twitter_switch, "field 'mTwitter'");
    target.mTwitter = (Switch) view;
    view = finder.findRequiredView(source, R.id.facebook_switch, "field 'mFacebook'");
    target.mFacebook = (Switch) view;
    view = finder.findRequiredView(source, R.id.linkedin_switch, "field 'mLinkedin'");
    target.mLinkedin = (Switch) view;
    view = finder.findRequiredView(source, R.id.profile_pic_view, "field 'mProfilePhotoImageView'");
    target.mProfilePhotoImageView = (CircularPersonView) view;
    view = finder.findRequiredView(source, R.id.social_layout, "field 'socialLayout'");
    target.socialLayout = (RelativeLayout) view;
  }

  /**
   * Clears the same eleven fields that inject assigns; the click listener stays attached to the
   * button view itself.
   */
  public static void reset(me.welretor.ui.linkedinprofileimporter.CreateProfileFragment target) {
    target.mImportLinkedinButton = null;
    target.connectedToLinkedInview = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mTitle = null;
    target.mCompany = null;
    target.mTwitter = null;
    target.mFacebook = null;
    target.mLinkedin = null;
    target.mProfilePhotoImageView = null;
    target.socialLayout = null;
  }
}
