/*
 * Binds the four child views of a PollAnswerItemView for ButterKnife: inject finds each required
 * view by id in the source and stores it, cast to the field's type, and reset sets all four fields
 * back to null.
 */
package me.welretor.ui.poll;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

public class PollAnswerItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, me.welretor.ui.poll.PollAnswerItemView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.poll_answer_name, "field 'mName'");
    target.mName = (TextView) view;
    view = finder.findRequiredView(source, R.id.poll_answer_percent, "field 'mPercent'");
    target.mPercent = (TextView) view;
    view = finder.findRequiredView(source, R.id.poll_answer_progress, "field 'mProgressBar'");
    // The progress bar field is a plain View, so no cast is needed.
    target.mProgressBar = view;
    view = finder.findRequiredView(source, R.id.poll_answer_progress_container, "field 'mProgressBarContainer'");
    target.mProgressBarContainer = (LinearLayout) view;
  }

  public static void reset(me.welretor.ui.poll.PollAnswerItemView target) {
    target.mName = null;
    target.mPercent = null;
    target.mProgressBar = null;
    target.mProgressBarContainer = null;
  }
}
