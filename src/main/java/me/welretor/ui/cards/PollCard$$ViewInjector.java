/*
 * Binds PollCard's view fields to the views found by id in a layout source, and clears them again.
 * inject looks up each of the ten ids through the ButterKnife finder, casts the result to the
 * field's type and assigns it; the quoted field name only describes the field when a view is
 * missing. reset sets the same ten fields back to null. PollCard calls inject right after adding
 * its inflated layout, so the fields are usable only after that call.
 */
package me.welretor.ui.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.views.CircularPersonView;

public class PollCard$$ViewInjector {
  /**
   * Direct assignment works because PollCard's fields are package-private and this class is in the
   * same package; each cast requires that the view with that id has the matching type.
   */
  public static void inject(ButterKnife.Finder finder, final PollCard target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.poll_card_polling_countdown_text, "field 'mCountdownText'");
    target.mCountdownText = (TextView) view;
    view = finder.findRequiredView(source, R.id.poll_card_action_button, "field 'mActionButton'");
    target.mActionButton = (TextView) view;
    view = finder.findRequiredView(source, R.id.poll_card_action_button_divider, "field 'mActionButtonDivider'");
    target.mActionButtonDivider = view;
    view = finder.findRequiredView(source, R.id.poll_card_completed_poll_text, "field 'mCompletedPollText'");
    target.mCompletedPollText = (TextView) view;
    view = finder.findRequiredView(source, R.id.poll_card_responders, "field 'mResponders'");
    target.mResponders = (HorizontalPersonListView) view;
    view = finder.findRequiredView(source, R.id.poll_card_poll_name, "field 'mPollName'");
    target.mPollName = (TextView) view;
    view = finder.findRequiredView(source, R.id.poll_card_complete_checkmark, "field 'mCompleteCheckmark'");
    target.mCompleteCheckmark = (ImageView) view;
    view = finder.findRequiredView(source, R.id.poll_card_completed_poll_user, "field 'mCompletedPollUser'");
    target.mCompletedPollUser = (CircularPersonView) view;
    view = finder.findRequiredView(source, R.id.poll_card_name_layout, "field 'mNameLayout'");
    target.mNameLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.poll_card_completed_layout, "field 'mCompletedLayout'");
    target.mCompletedLayout = (RelativeLayout) view;
  }

  /**
   * Drops the view references; any use of the fields after this and before another inject will hit
   * null.
   */
  public static void reset(PollCard target) {
    target.mCountdownText = null;
    target.mActionButton = null;
    target.mActionButtonDivider = null;
    target.mCompletedPollText = null;
    target.mResponders = null;
    target.mPollName = null;
    target.mCompleteCheckmark = null;
    target.mCompletedPollUser = null;
    target.mNameLayout = null;
    target.mCompletedLayout = null;
  }
}
