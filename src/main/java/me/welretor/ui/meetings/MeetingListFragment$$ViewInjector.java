/*
 * Binds MeetingListFragment's two RecyclerView fields to views found by id within source; reset
 * clears them to null. Each lookup passes a description naming the field, which findRequiredView
 * uses in its failure message.
 */
package me.welretor.ui.meetings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import me.welretor.R;

public class MeetingListFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.meetings.MeetingListFragment target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.pendingInvites, "field 'pendingInvites'");
    target.pendingInvites = ((RecyclerView)view);

    view = finder.findRequiredView(source, R.id.scheduledMeetings, "field 'scheduledMeetingsList'");
    target.scheduledMeetingsList = ((RecyclerView)view);
  }

  public static void reset(me.welretor.ui.meetings.MeetingListFragment target)
  {
    target.pendingInvites = null;
    target.scheduledMeetingsList = null;
  }
}
