/*
 * Shows the completion screen for a Survey passed as an argument, with its name, optional
 * description and total points. onCreateView fills in the text and restarts the questions loader
 * on the activity's loader manager. onLoadFinished adds up the points of every question row and
 * shows them as a plural string, or hides the points view when the total is zero.
 */
package me.welretor.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.model.Survey;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class SurveyFinishedFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{

	private static final String TAG = LogUtils.getTag(SurveyFinishedFragment.class);
	private static final String SURVEY = "survey";
	private static final int SURVEY_QUESTIONS_LOADER = 0;
	private TextView mPointsView;
	private Survey mSurvey;
	
	public static SurveyFinishedFragment createFragment(Survey survey){
		Bundle args = new Bundle();
		args.putSerializable(SURVEY, survey);
		SurveyFinishedFragment f  = new SurveyFinishedFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.survey_finished, container, false);
		// mSurvey must be set before restartLoader below, because onCreateLoader builds its URI
		// from mSurvey's id.
		mSurvey = (Survey) getArguments().getSerializable(SURVEY);
		TextView mSurveyName = (TextView) v.findViewById(R.id.survey_name);
		mSurveyName.setText(mSurvey.getName());
		TextView mSurveyDesc = (TextView) v.findViewById(R.id.survey_description);
		if (!StringUtils.isBlank(mSurvey.getDescription())){
			mSurveyDesc.setText(mSurvey.getDescription());
		}
		mPointsView = (TextView)v.findViewById(R.id.survey_points);
		// The activity's loader manager is used, so the id SURVEY_QUESTIONS_LOADER (0) is shared
		// with any other activity-level loader.
		getActivity().getSupportLoaderManager().restartLoader(SURVEY_QUESTIONS_LOADER, null, this);
		return v;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFlockActionBarTitle(getString(R.string.survey_submitted));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = SurveyQuestionsTable.buildQuestionsForSurveyUri(mSurvey.getId());
		return new CursorLoader(getActivity(),
				uri,
				UtilCursor.ISurveyQuestionsQuery.PROJECTION,
				null, null, "survey_display_order");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
		// The resource lookups below need the fragment to be attached, so results that arrive
		// after it is detached are ignored.
		if (isAdded()){
			try{
				result.moveToFirst();
				int points=0;
				while(!result.isAfterLast()){
					// column 10 of the survey questions projection holds the question's points
					points+=result.getInt(10);
					result.moveToNext();
				}
				// Example: questions worth 2, 3 and 0 total 5, giving the plural string for 5. An
				// empty cursor totals 0 and hides the view. INVISIBLE keeps the view's space in
				// the layout.
				if (points>0){
					mPointsView.setText(getResources().getQuantityString(R.plurals.points_earned_, points, points));
				}
				else{
					mPointsView.setVisibility(View.INVISIBLE);
				}
			}
			catch(IllegalStateException e){
				DDLog.e(TAG, "IllegalStateException in onLoadFinished()", e);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}
}
