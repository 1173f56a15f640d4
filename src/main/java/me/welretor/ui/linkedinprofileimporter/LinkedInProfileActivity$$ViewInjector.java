/*
 * Binds LinkedInProfileActivity's seven view fields to views found in a layout source through
 * ButterKnife's Finder; it attaches no listeners. inject must run after the content view is set,
 * and reset nulls each of the fields inject assigned.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.views.CircularPersonView;

public class LinkedInProfileActivity$$ViewInjector {
  /**
   * findRequiredView fails with the quoted field name when an id is absent, and each result is
   * cast to that field's declared type.
   */
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.linkedinprofileimporter.LinkedInProfileActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hero_shot_first_name, "field 'mFirstName'");
    target.mFirstName = (TextView) view;
    view = finder.findRequiredView(source, R.id.hero_shot_last_name, "field 'mLastName'");
    target.mLastName = (TextView) view;
    view = finder.findRequiredView(source, R.id.hero_shot_title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.hero_shot_company, "field 'mCompany'");
    target.mCompany = (TextView) view;
    view = finder.findRequiredView(source, R.id.profile_pic_view, "field 'mProfilePhotoImageView'");
    target.mProfilePhotoImageView = (CircularPersonView) view;
    view = finder.findRequiredView(source, R.id.linkedin_button, "field 'linkedInbutton'");
    target.linkedInbutton = (Button) view;
    view = finder.findRequiredView(source, R.id.manual_create_textview, "field 'manualCreate'");
    target.manualCreate = (TextView) view;
  }

  /**
   * Releases every view reference that inject set.
   */
  public static void reset(me.welretor.ui.linkedinprofileimporter.LinkedInProfileActivity target) {
    target.mFirstName = null;
    target.mLastName = null;
    target.mTitle = null;
    target.mCompany = null;
    target.mProfilePhotoImageView = null;
    target.linkedInbutton = null;
    target.manualCreate = null;
  }
}
