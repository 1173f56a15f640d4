/*
 * Binds the two annotated fields of SurveysToCompleteCardActivityInfoView to views looked up by id
 * in the given source; findRequiredView fails when an id is missing. reset sets both fields back
 * to null.
 */
package me.welretor.ui.cards;

import android.view.View;

import butterknife.ButterKnife;

public class SurveysToCompleteCardActivityInfoView$$ViewInjector
{
	public static void inject( ButterKnife.Finder finder, SurveysToCompleteCardActivityInfoView target, Object source )
	{
		View view;
		view = finder.findRequiredView( source, me.welretor.R.id.surveys_to_complete_surveys_number, "field 'mSurveyNumber'" );
		target.mSurveyNumber = ( android.widget.TextView ) view;
		view = finder.findRequiredView( source, me.welretor.R.id.surveys_to_complete_card_row_container, "field 'mRowContainer'" );
		target.mRowContainer = ( android.view.ViewGroup ) view;
	}

	/**
	 * After reset the target must be injected again before its fields are used.
	 */
	public static void reset( SurveysToCompleteCardActivityInfoView target )
	{
		target.mSurveyNumber = null;
		target.mRowContainer = null;
	}
}
