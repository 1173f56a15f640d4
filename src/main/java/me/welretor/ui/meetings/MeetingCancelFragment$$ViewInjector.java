/*
 * Binds the views of the meeting-cancel layout to the matching fields of a MeetingCancelFragment
 * and can clear them again. inject looks each view up by resource ID in the given source and casts
 * it where the field type is narrower than View. reset nulls the same eight fields.
 */
package me.welretor.ui.meetings;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

public class MeetingCancelFragment$$ViewInjector {
  /**
   * findRequiredView fails with an error when the ID is absent from the source. The quoted field
   * description is only used in that error message.
   */
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.meetings.MeetingCancelFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cancel_meeting_button, "field 'mCancelMeetingButton'");
    target.mCancelMeetingButton = view;
    view = finder.findRequiredView(source, R.id.cancel_progress_bar, "field 'mProgressBar'");
    // The cast throws ClassCastException if the layout declares a different widget type for this
    // ID.
    target.mProgressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.meeting_button_title, "field 'mMeetingButtonTitle'");
    target.mMeetingButtonTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.meeting_time, "field 'mMeetingtime'");
    target.mMeetingtime = (TextView) view;
    view = finder.findRequiredView(source, R.id.cancel_title, "field 'mCancelTitle'");
    target.mCancelTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.cancel_subtitle, "field 'mCancelSubtitle'");
    target.mCancelSubtitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.meeting_cancel_reason, "field 'mCancelReasonView'");
    target.mCancelReasonView = view;
    view = finder.findRequiredView(source, R.id.cancel_reason_text, "field 'mCancelReasonText'");
    target.mCancelReasonText = (TextView) view;
  }

  /**
   * Clears every field that inject sets, so no view references stay held by the target.
   */
  public static void reset(me.welretor.ui.meetings.MeetingCancelFragment target) {
    target.mCancelMeetingButton = null;
    target.mProgressBar = null;
    target.mMeetingButtonTitle = null;
    target.mMeetingtime = null;
    target.mCancelTitle = null;
    target.mCancelSubtitle = null;
    target.mCancelReasonView = null;
    target.mCancelReasonText = null;
  }
}
