/*
 * Abstract base for survey question screens hosted by a SurveyPagerFragmentActivity. onCreate
 * reads the question from the SURVEY_QUESTION argument, onActivityCreated stores the host, and
 * each resume logs a view metric with the survey id, an optional item id and the question id.
 * updateSurveyQuestion writes an edited question through the host's content resolver on a
 * background thread, then moves the pager to the next page.
 */
package me.welretor.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.model.SurveyQuestion;

import org.apache.commons.lang3.StringUtils;

/**
 * All survey question fragments must extend BaseSurveyQuestionFragment.
 */
public abstract class BaseSurveyQuestionFragment extends BaseFragment {

    public static final String SURVEY_QUESTION = "survey_question";
    public static final String ITEM_ID = "item_id";

    protected SurveyPagerFragmentActivity mActivity;
    protected SurveyQuestion mSurveyQuestion;
    protected String mItemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be non-null; a missing SURVEY_QUESTION entry leaves mSurveyQuestion null,
        // which makes onResume skip its metric.
        mSurveyQuestion = (SurveyQuestion) getArguments().getSerializable(SURVEY_QUESTION);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity is set only from this point, so updateSurveyQuestion must not run earlier; the
        // cast requires a SurveyPagerFragmentActivity host.
        mActivity = ((SurveyPagerFragmentActivity) getActivity());
    }

    @Override
    public String getViewTrackerConstant() {
        return "surveyQuestion";
    }

    @Override
    public void onResume() {
        // super.onResume already tracks a plain "surveyQuestion" view through trackFragmentView,
        // and the block below sends a second one with survey metadata.
        super.onResume();

        // The item id is read again on every resume, and a blank value is left out of the tracked
        // survey.
        mItemId = getArguments().getString(ITEM_ID);

        if (mSurveyQuestion != null && StringUtils.isNotBlank(mSurveyQuestion.getSurveyId())) {
            final MetricBuilder metricBuilder = MetricBuilder.create()
                    .setMetricType("view")
                    .setIdentifier("surveyQuestion");

            final TrackerHelper.TrackedSurvey trackedSurvey = new TrackerHelper.TrackedSurvey(mSurveyQuestion.getSurveyId());

            if (StringUtils.isNotBlank(mItemId)) {
                trackedSurvey.setItemId(mItemId);
            }

            metricBuilder.addMetadata("Survey", trackedSurvey);
            metricBuilder.addMetadata("SurveyQuestionId", mSurveyQuestion.getId()).track();
        }
    }

    protected void updateSurveyQuestion(SurveyQuestion surveyQuestion) {
        new UpdateSurveyQuestionTask().execute(surveyQuestion);
    }

    protected void trackSubmitSurveyResponseButton(final List<String> surveyResponseIds) {
        // mSurveyQuestion must be non-null here, since its ids are read without a check.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("submitSurveyResponseButton")
                .addMetadata("SurveyId", mSurveyQuestion.getSurveyId())
                .addMetadata("SurveyQuestionId", mSurveyQuestion.getId())
                .addMetadata("SurveyResponses", surveyResponseIds)
                .addMetadata("View", getViewTrackerConstant())
                .track();
    }

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    private class UpdateSurveyQuestionTask extends AsyncTask<SurveyQuestion, Void, Void> {

        @Override
        protected Void doInBackground(SurveyQuestion... params) {
            // Only the first question passed to execute is written.
            final SurveyQuestion surveyQuestion = params[0];
            final Uri uri = SurveyQuestionsTable.buildSurveyQuestionForIdUri(surveyQuestion.getId());
            mActivity.getContentResolver().insert(uri, surveyQuestion.getContentValues());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread after the insert returns, so the pager
            // advances only once the question has been saved.
            mActivity.nextPage();
        }
    }

}
