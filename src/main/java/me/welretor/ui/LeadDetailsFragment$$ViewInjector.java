/*
 * Binds the views of a LeadDetailsFragment layout to the fragment's fields and clears them again.
 * inject looks up each view id through the finder, casts the view to the field's type and assigns
 * it. reset sets the same fourteen fields back to null, so the fragment keeps no view references
 * after its views are released.
 */
package me.welretor.ui;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.views.CircularPersonView;
import me.welretor.views.ColoredButton;
import me.welretor.views.RoundedButton;

public class LeadDetailsFragment$$ViewInjector {
  /**
   * Runs once per created view hierarchy, and must run before the fragment touches any of these
   * fields. Each lookup goes through findRequiredView, whose last argument names the field so that
   * a missing id can be reported against it. A view of a different class than the field fails at
   * the cast with a ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.LeadDetailsFragment target, Object source) {
    View view;
    // The single local view variable is reused for every lookup; only the casted value is kept, in
    // the target field.
    view = finder.findRequiredView(source, R.id.activity_info_userImg, "field 'mUserImg'");
    target.mUserImg = (CircularPersonView) view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_position, "field 'mUserPosition'");
    target.mUserPosition = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_company, "field 'mUserCompany'");
    target.mUserCompany = (TextView) view;
    view = finder.findRequiredView(source, R.id.syncing_image_view, "field 'mSyncingImageView'");
    target.mSyncingImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.card_view, "field 'mCardView'");
    target.mCardView = (CardView) view;
    view = finder.findRequiredView(source, R.id.note_textview, "field 'mNoteTextView'");
    target.mNoteTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.lead_details_header_layout, "field 'mDetailsHeader'");
    target.mDetailsHeader = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.lead_details_add_note_button, "field 'mAddNote'");
    target.mAddNote = (ColoredButton) view;
    view = finder.findRequiredView(source, R.id.lead_qualification_bad_button, "field 'mQualBadButton'");
    target.mQualBadButton = (RoundedButton) view;
    view = finder.findRequiredView(source, R.id.lead_qualification_neutral_button, "field 'mQualNeutralButton'");
    target.mQualNeutralButton = (RoundedButton) view;
    view = finder.findRequiredView(source, R.id.lead_qualification_good_button, "field 'mQualGoodButton'");
    target.mQualGoodButton = (RoundedButton) view;
    view = finder.findRequiredView(source, R.id.lead_qualification_label, "field 'mQualLabel'");
    target.mQualLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.lead_notes_label, "field 'mNotesLabel'");
    target.mNotesLabel = (TextView) view;
  }

  /**
   * Mirrors inject field for field, so a field added to inject also needs a matching null
   * assignment here.
   */
  public static void reset(me.welretor.ui.LeadDetailsFragment target) {
    target.mUserImg = null;
    target.mUserName = null;
    target.mUserPosition = null;
    target.mUserCompany = null;
    target.mSyncingImageView = null;
    target.mCardView = null;
    target.mNoteTextView = null;
    target.mDetailsHeader = null;
    target.mAddNote = null;
    target.mQualBadButton = null;
    target.mQualNeutralButton = null;
    target.mQualGoodButton = null;
    target.mQualLabel = null;
    target.mNotesLabel = null;
  }
}
