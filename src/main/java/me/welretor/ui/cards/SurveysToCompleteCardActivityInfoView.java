/*
 * Renders an activity-feed card for surveys still to complete. It shows a plural count of all
 * surveys, rows for at most the first three, and a view-all link when there are more. Each render
 * logs an impression metric with the tracked surveys of the shown rows and the full count. Row
 * taps open the survey and a view-all tap opens the full list. Each tap metric is built up front
 * from a shared base builder and tracked after the activity starts.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.model.SurveyToComplete;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.survey.SurveyToCompleteRowItemView;
import me.welretor.ui.survey.SurveysToCompleteListFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.activityfeed.ActivityInfoView;

public class SurveysToCompleteCardActivityInfoView extends ActivityInfoView {

	/**
	 * Caps the rows shown. With five surveys the count reads five, three rows appear, and since 5
	 * > 3 the view-all link is added.
	 */
	private static final int MAX_SURVEYS = 3;

	@InjectView(R.id.surveys_to_complete_surveys_number)
	TextView mSurveyNumber;

	@InjectView(R.id.surveys_to_complete_card_row_container)
	ViewGroup mRowContainer;

	private Context mContext;
	private LayoutInflater mInflater;

	public SurveysToCompleteCardActivityInfoView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	protected void renderSingleItem(ActivityFeedItem activityFeedItem) {
		// Injection runs on every render, rebinding mSurveyNumber and mRowContainer before use. A
		// null item or null activity context skips all drawing and tracking.
		ButterKnife.inject(this);
		if (activityFeedItem != null && activityFeedItem.getActivityContext() != null) {
			List<SurveyToComplete> surveysToComplete = activityFeedItem
					.getActivityContext().getSurveysToComplete();
			int numberOfSurveys = surveysToComplete.size();
			List<TrackerHelper.TrackedSurvey> trackedSurveys = new ArrayList<TrackerHelper.TrackedSurvey>();
			mSurveyNumber
					.setText(getResources().getQuantityString(
							(R.plurals.surveys), numberOfSurveys,
							numberOfSurveys));
			int surveyToCompleteSize = Math.min(numberOfSurveys, MAX_SURVEYS);

			// Clearing first keeps rows from a previous item from piling up when the view is
			// rendered again.
			mRowContainer.removeAllViews();

			for (int i = 0; i < surveyToCompleteSize; i++) {
				SurveyToComplete survey = surveysToComplete.get(i);
				addRowItem(survey, i);
				TrackerHelper.TrackedSurvey trackedSurvey = survey.getTrackedSurvey();
				if(trackedSurvey != null){
					// Only non-null tracked surveys go into the metadata, so that list can be
					// shorter than the number of rows shown.
					trackedSurveys.add(survey.getTrackedSurvey());
				}
			}
			
			if (surveysToComplete.size() > MAX_SURVEYS) {
				addViewAllSurveysButton(surveysToComplete);
			}
			MetricBuilder.create().setMetricType("impression").setIdentifier("surveysToComplete").
			addMetadata("Surveys", trackedSurveys).addMetadata("Count", surveysToComplete.size()).track();
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.surveys_to_complete_card;
	}

	private void addRowItem(final SurveyToComplete survey, int index) {
		// Passing the container with attachToRoot false gives the row layout params from
		// mRowContainer without attaching it; addView below does the attaching.
		SurveyToCompleteRowItemView surveyRowItem = (SurveyToCompleteRowItemView) mInflater
				.inflate(R.layout.surveys_to_complete_row_item_view,
						mRowContainer, false);
		surveyRowItem.setSurveyToComplete(survey);
		// index is the row position, 0 to 2. It is recorded alongside the survey and item ids.
		final Metric metricToTrack =createBaseSurveyToCompleteButtonMetricBuilder()
				.addMetadata("SurveyId", survey.getSurveyId()).
				addMetadata("Index", index).
				addMetadata("ItemId", survey.getItemId()).
				addMetadata("Type", "survey").build();
		
				
		surveyRowItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(StartSurveyFragmentActivity
						.createIntent(mContext,
								survey.getSurveyId(), survey.getItemId(), null));
				metricToTrack.track();
			}
		});
		mRowContainer.addView(surveyRowItem);
	}

	private void addViewAllSurveysButton(
			final List<SurveyToComplete> surveysToComplete) {
		// Inflating with the container as root attaches the layout and returns mRowContainer
		// itself, so findById searches the whole container for the link.
		View view = mInflater
				.inflate(R.layout.view_all_surveys, mRowContainer);
		TextView viewAllSurveys = ButterKnife.findById(view,
				R.id.surveys_to_complete_view_all_surveys);
		viewAllSurveys.setTextColor(UIUtils.getPrimaryColor(mContext));
		// Null survey id, index and item id keep the same metadata keys that row taps send.
		final Metric metricToTrack = createBaseSurveyToCompleteButtonMetricBuilder()
				.addMetadata("Type", "viewAll").addMetadata("SurveyId", null).addMetadata("Index", null)
				.addMetadata("ItemId", null).build();		
		
		viewAllSurveys.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is copied into a new ArrayList before it is handed to the intent.
				mContext.startActivity(SurveysToCompleteListFragmentActivity
						.createIntent(mContext,
								new ArrayList<SurveyToComplete>(
										surveysToComplete)));
				metricToTrack.track();
			}
		});

	}
	
	/**
	 * Shared base for both tap metrics: the action type, the button identifier and the activities
	 * view.
	 */
	private MetricBuilder createBaseSurveyToCompleteButtonMetricBuilder() {
		return MetricBuilder.create().setMetricType("action")
		.setIdentifier("surveysToCompleteButton")
		.addMetadata("View", "activities");
	}
}
