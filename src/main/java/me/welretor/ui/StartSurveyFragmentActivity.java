/*
 * Opens the survey start screen. The three createIntent overloads fill different sets of extras,
 * and onCreatePane picks the matching StartSurveyFragment.createFragment overload from what is
 * present. The extra keys are private to this class; the fragment's own argument keys are
 * separate.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.Survey;

import org.apache.commons.lang3.StringUtils;

public class StartSurveyFragmentActivity extends TabFragmentActivity{

	private static final String SURVEY = "survey";
	private static final String SURVEY_ID = "surveyid";
	private static final String ITEM_ID = "itemId";

	public static Intent createIntent(Context context, String surveyId, String itemId, String activityId){
		Intent intent = new Intent(context, StartSurveyFragmentActivity.class);
		intent.putExtra(SURVEY_ID, surveyId);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra("activity_id", activityId);
		return intent;
	}

	public static Intent createIntent(Context context, Survey survey){
		Intent intent = new Intent(context, StartSurveyFragmentActivity.class);
		intent.putExtra(SURVEY, survey);
		return intent;
	}

	public static Intent createIntent(Context context, Survey survey, String itemId, String activityId){
		Intent intent = new Intent(context, StartSurveyFragmentActivity.class);
		intent.putExtra(SURVEY, survey);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra("activity_id", activityId);
		return intent;
	}

	@Override
	protected Fragment onCreatePane() {
		Fragment f;
		Bundle bundle = getIntent().getExtras();
		Survey survey = (Survey) bundle.getSerializable(SURVEY);
		String surveyId = bundle.getString(SURVEY_ID);
		String itemId = bundle.getString(ITEM_ID);
		String activityId = bundle.getString("activity_id");
		// Precedence is a non-blank survey id first, then a non-blank item id together with the
		// Survey, then the Survey alone. Example: createIntent(context, survey) sets no ids, so it
		// reaches the last branch. A blank item id also falls through to that branch.
		if (StringUtils.isNotBlank(surveyId)){
			f = StartSurveyFragment.createFragment(surveyId, itemId, activityId);
		} else if(StringUtils.isNotBlank(itemId)){
		  f = StartSurveyFragment.createFragment(survey, itemId, activityId);
		} else{
			f = StartSurveyFragment.createFragment(survey, activityId);
		}
		return f;
	}

}
