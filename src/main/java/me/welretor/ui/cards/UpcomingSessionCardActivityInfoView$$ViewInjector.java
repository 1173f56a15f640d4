/*
 * Binds the six annotated fields of UpcomingSessionCardActivityInfoView to views found by id in
 * the source, and reset sets them all back to null. The fields are the time, location, name and
 * attending-count text views, the attending container and the face pile.
 */
package me.welretor.ui.cards;

import android.view.View;

import butterknife.ButterKnife;

public class UpcomingSessionCardActivityInfoView$$ViewInjector
{
	/**
	 * Each view is cast to its field type: the attending container to ViewGroup and the face pile
	 * to HorizontalPersonListView. A view of another class under one of these ids throws
	 * ClassCastException, and a missing id fails in findRequiredView before any later field is
	 * set.
	 */
	public static void inject( ButterKnife.Finder finder, UpcomingSessionCardActivityInfoView target, Object source )
	{
		View view;
		view = finder.findRequiredView( source, me.welretor.R.id.upcoming_session_time, "field 'mSessionTime'" );
		target.mSessionTime = ( android.widget.TextView ) view;
		view = finder.findRequiredView( source, me.welretor.R.id.upcoming_session_location, "field 'mSessionLocation'" );
		target.mSessionLocation = ( android.widget.TextView ) view;
		view = finder.findRequiredView( source, me.welretor.R.id.upcoming_session_name, "field 'mSessionName'" );
		target.mSessionName = ( android.widget.TextView ) view;
		view = finder.findRequiredView( source, me.welretor.R.id.upcoming_session_attending_container, "field 'mSessionAttendingContainer'" );
		target.mSessionAttendingContainer = ( android.view.ViewGroup ) view;
		view = finder.findRequiredView( source, me.welretor.R.id.upcoming_session_attending_textview, "field 'mSessionAttendingCount'" );
		target.mSessionAttendingCount = ( android.widget.TextView ) view;
		view = finder.findRequiredView( source, me.welretor.R.id.upcoming_session_facepile, "field 'mSessionFacepile'" );
		target.mSessionFacepile = ( me.welretor.ui.agenda.details.view.HorizontalPersonListView ) view;
	}

	/**
	 * Undoes inject. The card's renderSingleItem injects again on every render, so the fields are
	 * bound again there before use.
	 */
	public static void reset( UpcomingSessionCardActivityInfoView target )
	{
		target.mSessionTime = null;
		target.mSessionLocation = null;
		target.mSessionName = null;
		target.mSessionAttendingContainer = null;
		target.mSessionAttendingCount = null;
		target.mSessionFacepile = null;
	}
}
