/*
 * Hosts the screen shown after a survey is finished: createIntent stores the Survey as a
 * serializable extra under the "survey" key, and onCreatePane reads that extra back and hands it
 * to SurveyFinishedFragment as the activity's single pane.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.Survey;

public class SurveyFinishedFragmentActivity extends TabFragmentActivity{
	private static final String SURVEY = "survey";

	@Override
	protected Fragment onCreatePane() {
		Survey survey = (Survey) getIntent().getExtras().getSerializable(SURVEY);
		return SurveyFinishedFragment.createFragment(survey);
	}

	public static Intent createIntent(Context context, Survey survey){
		Intent intent = new Intent(context, SurveyFinishedFragmentActivity.class);
		intent.putExtra(SURVEY, survey);
		return intent;
	}
}
