package me.welretor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.requests.SurveyQuestionRequest;
import me.welretor.api.model.v2.services.SurveysV2Service;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.model.SurveyQuestion;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * A survey page with a free-text question: the user types an answer and submits it.
 */
public class FreeResponseSurveyQuestionFragment extends BaseSurveyQuestionFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = LogUtils.getTag(FreeResponseSurveyQuestionFragment.class);

    private TextView mName;
    private TextView mDescription;
    private EditText mAnswer;
    private ColoredButton mSubmitButton;

    public static FreeResponseSurveyQuestionFragment createFragment(SurveyQuestion question, String itemId, String activityId) {
        FreeResponseSurveyQuestionFragment fragment = new FreeResponseSurveyQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable(SURVEY_QUESTION, question);
        args.putString(ITEM_ID, itemId);
        args.putString(ACTIVITY_ID, activityId);
        fragment.setArguments(args);
        return fragment;
    }

    public static FreeResponseSurveyQuestionFragment createFragment(SurveyQuestion question, String activityId) {
        return createFragment(question, null, activityId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.free_response_survey_question_fragment, container, false);
        mName = (TextView) view.findViewById(R.id.survey_question_name);
        mDescription = (TextView) view.findViewById(R.id.survey_question_description);
        mAnswer = (EditText) view.findViewById(R.id.survey_question_answer);
        mSubmitButton = (ColoredButton) view.findViewById(R.id.survey_question_submit);
        mSubmitButton.setData(getString(R.string.submit), UIUtils.getPrimaryColor(getActivity()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), SurveyQuestionsTable.buildQuestionsForSurveyUri(mSurveyQuestion.getSurveyId()),
                UtilCursor.ISurveyQuestionsQuery.PROJECTION, null, null, SurveyQuestionsTable.DEFAULT_SORT);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // the question's text is kept in its row of the survey's questions
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (mSurveyQuestion.getId().equals(cursor.getString(UtilCursor.ISurveyQuestionsQuery.QUESTION_ID))) {
                    mName.setText(cursor.getString(UtilCursor.ISurveyQuestionsQuery.NAME));
                    String description = cursor.getString(UtilCursor.ISurveyQuestionsQuery.DESCRIPTION);
                    mDescription.setText(description);
                    mDescription.setVisibility(StringUtils.isBlank(description) ? View.GONE : View.VISIBLE);
                    break;
                }
            } while (cursor.moveToNext());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void submitAnswer() {
        final String text = mAnswer.getText().toString().trim();
        if (StringUtils.isBlank(text)) {
            Toast.makeText(getActivity(), R.string.w3polls_enter_an_answer, Toast.LENGTH_SHORT).show();
            return;
        }
        mSubmitButton.setEnabled(false);
        mSubmitButton.showProgress();
        UIUtils.hideKeyboard(mAnswer);

        final String itemId = getArguments().getString(ITEM_ID);
        String activityId = getArguments().getString(ACTIVITY_ID);
        NetworkRequestCallBack<SurveyQuestionRequest> callBack = new NetworkRequestCallBack<SurveyQuestionRequest>() {
            @Override
            protected void handleResponse(ApiResponse<SurveyQuestionRequest> apiResponse) {
                StateManager.storeSurveyQuestionAnswered(mSurveyQuestion.getId(), itemId);
                if (isAdded()) {
                    mSubmitButton.hideProgress();
                    trackSubmitSurveyResponseButton(new ArrayList<String>());
                    ConfirmationCardFragmentActivity.showConfirmationCards(apiResponse.getConfirmation(), getActivity());
                    // saves the question and moves to the next page
                    updateSurveyQuestion(mSurveyQuestion);
                }
            }

            @Override
            protected void handleServerError(ResponseException error) {
                DDLog.e(TAG, "Cannot answer survey question " + mSurveyQuestion.getId(), error);
                onSubmitFailed(R.string.generic_error_message);
            }

            @Override
            protected void handleNoNetwork(ResponseException error) {
                onSubmitFailed(R.string.no_network_connection_found_);
            }
        };

        SurveysV2Service service = ServerApi.getProvider().getSurveyService();
        if (StringUtils.isNotBlank(itemId)) {
            service.answerFreeFormQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getId(), text, itemId, activityId, callBack);
        } else {
            service.answerFreeFormQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getId(), text, activityId, callBack);
        }
    }

    private void onSubmitFailed(int message) {
        if (isAdded()) {
            mSubmitButton.hideProgress();
            mSubmitButton.setEnabled(true);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
