package me.welretor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.requests.SurveyQuestionRequest;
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

import org.apache.commons.lang3.StringUtils;

/**
 * What the survey pages that answer a question through the survey service share ({@link FreeResponseSurveyQuestionFragment},
 * {@link MultipleChoiceSurveyQuestionFragment}): the question's name and description, read from its row of the
 * survey's questions, the submit button, and what follows the answer: once stored, the question is marked answered,
 * the confirmation cards show and the next page comes; otherwise the page says why.
 */
abstract class SurveyQuestionAnswerFragment extends BaseSurveyQuestionFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = LogUtils.getTag(SurveyQuestionAnswerFragment.class);

    protected TextView mName;
    protected TextView mDescription;
    protected ColoredButton mSubmitButton;

    /**
     * Puts the question and both ids into the fragment's arguments and returns the same fragment.
     * This lets a subclass write "return withArguments(new X(), ...)".
     */
    static <T extends SurveyQuestionAnswerFragment> T withArguments(T fragment, SurveyQuestion question, String itemId, String activityId) {
        Bundle args = new Bundle();
        args.putSerializable(SURVEY_QUESTION, question);
        args.putString(ITEM_ID, itemId);
        args.putString(ACTIVITY_ID, activityId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the page's layout, which holds the question's name, description and submit button.
     */
    protected View inflateQuestionView(LayoutInflater inflater, ViewGroup container, int layoutId) {
        View view = inflater.inflate(layoutId, container, false);
        mName = (TextView) view.findViewById(R.id.survey_question_name);
        mDescription = (TextView) view.findViewById(R.id.survey_question_description);
        mSubmitButton = (ColoredButton) view.findViewById(R.id.survey_question_submit);
        // The button is tinted with the app's primary colour. A tap is handed to the subclass's
        // submitAnswer.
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
        // Loader id 0 is the only loader of this page. initLoader reuses a loader that already
        // exists, so after recreation the rows come back without a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // All questions of the survey are loaded in their default order. onLoadFinished picks this
        // question's row, so mSurveyQuestion must be set before the activity is created.
        return new CursorLoader(getActivity(), SurveyQuestionsTable.buildQuestionsForSurveyUri(mSurveyQuestion.getSurveyId()),
                UtilCursor.ISurveyQuestionsQuery.PROJECTION, null, null, SurveyQuestionsTable.DEFAULT_SORT);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // the question's text (and options) are kept in its row of the survey's questions
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The match is by question id, and getId() must not be null. When no row matches,
                // the views keep what the layout gave them.
                if (mSurveyQuestion.getId().equals(cursor.getString(UtilCursor.ISurveyQuestionsQuery.QUESTION_ID))) {
                    bindQuestion(cursor);
                    break;
                }
            } while (cursor.moveToNext());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Shows the question of the cursor's row.
     */
    protected void bindQuestion(Cursor cursor) {
        mName.setText(cursor.getString(UtilCursor.ISurveyQuestionsQuery.NAME));
        String description = cursor.getString(UtilCursor.ISurveyQuestionsQuery.DESCRIPTION);
        mDescription.setText(description);
        // A blank description is hidden entirely, so it leaves no empty gap.
        mDescription.setVisibility(StringUtils.isBlank(description) ? View.GONE : View.VISIBLE);
    }

    protected abstract void submitAnswer();

    /**
     * The answer was refused or the server couldn't be reached.
     *
     * @param message the text saying so
     */
    protected abstract void onSubmitFailed(int message);

    /**
     * @param responseIds the chosen options, tracked with the answer
     * @return the callback of the answer to the question (for the item, when itemId is not blank)
     */
    protected NetworkRequestCallBack<SurveyQuestionRequest> createAnswerCallBack(final String itemId, final List<String> responseIds) {
        return new NetworkRequestCallBack<SurveyQuestionRequest>() {
            @Override
            protected void handleResponse(ApiResponse<SurveyQuestionRequest> apiResponse) {
                // The question is stored as answered before the isAdded check. That way it counts
                // even if the user left the page before the server replied.
                StateManager.storeSurveyQuestionAnswered(mSurveyQuestion.getId(), itemId);
                // Once detached, getActivity() returns null, so the views and the next page are
                // only touched while the fragment is added.
                if (isAdded()) {
                    mSubmitButton.hideProgress();
                    trackSubmitSurveyResponseButton(responseIds);
                    ConfirmationCardFragmentActivity.showConfirmationCards(apiResponse.getConfirmation(), getActivity());
                    // saves the question and moves to the next page
                    updateSurveyQuestion(mSurveyQuestion);
                }
            }

            @Override
            protected void handleServerError(ResponseException error) {
                DDLog.e(TAG, "Cannot answer survey question " + mSurveyQuestion.getId(), error);
                // Unlike the success path, both failure callbacks run without an isAdded check. An
                // implementation must cope with a detached fragment.
                onSubmitFailed(R.string.generic_error_message);
            }

            @Override
            protected void handleNoNetwork(ResponseException error) {
                onSubmitFailed(R.string.no_network_connection_found_);
            }
        };
    }
}
