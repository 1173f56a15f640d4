/*
 * Binds the views of the meeting-decline screen to the fragment's fields and clears them again.
 * inject looks up each id under the given source through the Finder and casts the view where the
 * field is a TextView or ProgressBar. reset nulls the same eight fields, so the fragment keeps no
 * view references after teardown.
 */
package me.welretor.ui.meetings;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

public class MeetingDeclineFragment$$ViewInjector {
  /**
   * findRequiredView fails when an id is absent from the source, using the quoted field name in
   * its message. The view variable is reused between lookups, except for the progress bar, which
   * is cast inline.
   */
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.meetings.MeetingDeclineFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reasonText, "field 'mReasonText'");
    target.mReasonText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.decline_meeting_button, "field 'mDeclineMeetingButton'");
    target.mDeclineMeetingButton = view;
    target.mProgressBar = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.decline_progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.meeting_button_title, "field 'mMeetingButtonTitle'");
    target.mMeetingButtonTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.meeting_time, "field 'mMeetingtime'");
    target.mMeetingtime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.decline_title, "field 'mDeclineTitle'");
    target.mDeclineTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.decline_subtitle, "field 'mDeclineSubtitle'");
    target.mDeclineSubtitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.decline_reason, "field 'mDeclineReasonView'");
    target.mDeclineReasonView = view;
  }

  /**
   * Must cover every field that inject sets. A field left out here would keep a reference to a
   * discarded view.
   */
  public static void reset(me.welretor.ui.meetings.MeetingDeclineFragment target) {
    target.mReasonText = null;
    target.mDeclineMeetingButton = null;
    target.mProgressBar = null;
    target.mMeetingButtonTitle = null;
    target.mMeetingtime = null;
    target.mDeclineTitle = null;
    target.mDeclineSubtitle = null;
    target.mDeclineReasonView = null;
  }
}
