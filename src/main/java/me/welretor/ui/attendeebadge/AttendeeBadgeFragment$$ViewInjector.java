/*
 * Connects AttendeeBadgeFragment's four view fields to its inflated layout, then clears them
 * again.
 */
package me.welretor.ui.attendeebadge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

public class AttendeeBadgeFragment$$ViewInjector {
  /**
   * Each lookup fails through the finder with the quoted field name if the id is absent; the cast
   * then assumes the view type.
   */
  public static void inject(ButterKnife.Finder finder, final AttendeeBadgeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.attendee_badge_code_image, "field 'mCodeImage'");
    target.mCodeImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.attendee_badge_event_name, "field 'mEventNameTextView'");
    target.mEventNameTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.attendee_badge_attendee_name, "field 'mUserNameTextView'");
    target.mUserNameTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.attendee_badge_attendee_identifier, "field 'mUserIdentifierTextView'");
    target.mUserIdentifierTextView = (TextView) view;
  }

  /**
   * Nulls the same four fields so the fragment no longer holds views from a discarded layout.
   */
  public static void reset(AttendeeBadgeFragment target) {
    target.mCodeImage = null;
    target.mEventNameTextView = null;
    target.mUserNameTextView = null;
    target.mUserIdentifierTextView = null;
  }
}
