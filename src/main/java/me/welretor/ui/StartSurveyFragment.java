/*
 * Shows a survey's start screen. onActivityCreated restarts loader 0, and onCreateLoader picks an
 * item-scoped or plain survey URI from the id arguments. onLoadFinished builds a Survey from the
 * first row. If the current user has already completed it, a message is posted that replaces the
 * screen with SurveyFinishedFragment; otherwise the name, description and start button are filled
 * in. The start button records the start through UpdateSurveyTask, tracks a metric, opens
 * SurveyPagerFragmentActivity and finishes the host activity.
 */
package me.welretor.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.SurveyTable;
import me.welretor.model.Survey;
import me.welretor.tasks.UpdateSurveyTask;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.StringUtils;

public class StartSurveyFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{

	private static final String SURVEY = "survey";
	private static final String ITEM_ID = "itemId";
	private static final String SURVEY_ID = "surveyId";
	private Survey mSurvey;
	private View mLayout;

	/**
	 * Used when only ids are known. SURVEY is stored as null, so the survey comes solely from the
	 * loaded row.
	 */
	public static StartSurveyFragment createFragment(String surveyId, String itemId, String activityId){
		Bundle args = new Bundle();
		args.putString(ITEM_ID, itemId);
		args.putString(SURVEY_ID, surveyId);
		args.putSerializable(SURVEY, null);
		args.putString("activity_id", activityId);
		StartSurveyFragment f  = new StartSurveyFragment();
		f.setArguments(args);
		return f;
	}

	public static StartSurveyFragment createFragment(Survey survey, String activityId){
		Bundle args = new Bundle();
		args.putSerializable(SURVEY, survey);
		args.putSerializable(SURVEY_ID, survey.getId());
		args.putString("activity_id", activityId);
		StartSurveyFragment f  = new StartSurveyFragment();
		f.setArguments(args);
		return f;
	}

	public static StartSurveyFragment createFragment(Survey survey, String itemId, String activityId){
		Bundle args = new Bundle();
		args.putSerializable(SURVEY, survey);
		args.putSerializable(SURVEY_ID, survey.getId());
		args.putString(ITEM_ID, itemId);
		args.putString("activity_id", activityId);
		StartSurveyFragment f  = new StartSurveyFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.start_survey, container, false);
		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// restartLoader, unlike initLoader, discards any previous loader with id 0, so the query
		// runs fresh each time the activity is created.
		getLoaderManager().restartLoader(0, null, this);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri;
		String surveyId = getArguments().getString(SURVEY_ID);
		String itemId = getArguments().getString(ITEM_ID);
		// A non-blank item id selects the survey as it relates to that item; otherwise the survey
		// is looked up by its id alone.
		if (StringUtils.isNotBlank(itemId)){
			uri = SurveyTable.buildSurveyForItemUri(itemId, surveyId);
		}
		else{
			uri = SurveyTable.buildSurveyForId(surveyId);
		}

		// Sort order: incomplete entries first, then the most recently started, then by localized
		// name. Only the first row is used.
		return new CursorLoader(getActivity(),
				uri,
				UtilCursor.ISurveysQuery.PROJECTION, null, null,
				"survey_reference.complete ASC, survey_reference.started DESC, surveys.name COLLATE LOCALIZED");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// An empty cursor changes nothing, so the loading spinner stays on screen.
		if(cursor.moveToFirst()){
			mSurvey = new Survey(cursor);
			if(isAdded() && mSurvey.isCompletedByCurrentUser()){

				// jump directly to the completion screen
				JumpToFinishedHandler handler = new JumpToFinishedHandler(getActivity(), mSurvey);
				handler.sendEmptyMessage(0);

			} else {
				setupSurvey();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	@Override
	public String getViewTrackerConstant() {
		return "survey";
	}


	private void setupSurvey(){
		// hide loading spinner
		mLayout.findViewById(R.id.survey_loading_spinner).setVisibility(View.GONE);

		// show the survey
		mLayout.findViewById(R.id.survey_container).setVisibility(View.VISIBLE);
		TextView mSurveyName = (TextView) mLayout.findViewById(R.id.survey_name);
		mSurveyName.setText(mSurvey.getName());
		String mDesc = mSurvey.getDescription();
		TextView mSurveyDescription = (TextView) mLayout.findViewById(R.id.survey_description);
		// A blank description leaves the layout's default text in place.
		if (!StringUtils.isBlank(mDesc)){
			mSurveyDescription.setText(mDesc);
		}

		ColoredButton mStartSurveyButton = (ColoredButton) mLayout.findViewById(R.id.start_survey_button);
		mStartSurveyButton.setVisibility(View.VISIBLE);
		mStartSurveyButton.setData(getString(R.string.start_survey),
				UIUtils.getPrimaryColor(getActivity()), new View.OnClickListener(){
			@Override public void onClick(View v){
				String itemId = getArguments().getString(ITEM_ID);
				String activityId = getArguments().getString("activity_id");
				// The survey is marked as started before the pager opens; the third argument is
				// passed as null.
				UpdateSurveyTask.startSurvey(mSurvey.getId(), itemId, null);
				trackStartSurveyMetrics(mSurvey.getId());
				Intent intent = SurveyPagerFragmentActivity.createIntent(getActivity(), mSurvey, itemId, activityId);
				startActivity(intent);
				// Finishing the host means Back from the survey pager does not return to this
				// start screen.
				getActivity().finish();
			}});
	}

	private void trackStartSurveyMetrics(String id) {
		MetricBuilder.create()
		.setMetricType("action")
		.setIdentifier("startSurveyButton")
		.addMetadata("SurveyId", id)
		.addMetadata("View", this.getViewTrackerConstant())
		.track();
	}

	/**
	 * Holds weak references, so a queued message does not keep the activity or survey in memory.
	 */
	private static class JumpToFinishedHandler extends Handler{
		private WeakReference<FragmentActivity> mActivityRef;
		private WeakReference<Survey> mSurveyRef;

		public JumpToFinishedHandler(FragmentActivity activity, Survey survey){
			mActivityRef = new WeakReference<FragmentActivity>(activity);
			mSurveyRef = new WeakReference<Survey>(survey);
		}

		@Override
		public void handleMessage(Message msg) {
			FragmentActivity activity = mActivityRef.get();
			Survey survey = mSurveyRef.get();

			// Skips the replacement when the activity is already finishing, because committing to
			// a closing activity would be pointless.
			if (!activity.isFinishing()){
				activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.root_container, SurveyFinishedFragment.createFragment(survey))
				.commit();
			}
		}
	}
}
