/*
 * createFragment stores the question and ids through the inherited withArguments, and onCreateView
 * keeps a reference to the answer field. submitAnswer validates the text, locks the submit button
 * and sends the answer with a callback built by createAnswerCallBack. onSubmitFailed undoes the
 * lock.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.requests.SurveyQuestionRequest;
import me.welretor.api.model.v2.services.SurveysV2Service;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.SurveyQuestion;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * A survey page with a free-text question: the user types an answer and submits it.
 */
public class FreeResponseSurveyQuestionFragment extends SurveyQuestionAnswerFragment {

    private EditText mAnswer;

    public static FreeResponseSurveyQuestionFragment createFragment(SurveyQuestion question, String itemId, String activityId) {
        return withArguments(new FreeResponseSurveyQuestionFragment(), question, itemId, activityId);
    }

    public static FreeResponseSurveyQuestionFragment createFragment(SurveyQuestion question, String activityId) {
        // The null item id later makes submitAnswer pick the service call that takes no item.
        return createFragment(question, null, activityId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateQuestionView(inflater, container, R.layout.free_response_survey_question_fragment);
        mAnswer = (EditText) view.findViewById(R.id.survey_question_answer);
        return view;
    }

    @Override
    protected void submitAnswer() {
        // Trimming first means an answer of only spaces counts as blank and only shows the toast.
        final String text = mAnswer.getText().toString().trim();
        if (StringUtils.isBlank(text)) {
            Toast.makeText(getActivity(), R.string.w3polls_enter_an_answer, Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled with progress shown until onSubmitFailed restores it, so a
        // second tap can't send the answer again in the meantime.
        mSubmitButton.setEnabled(false);
        mSubmitButton.showProgress();
        UIUtils.hideKeyboard(mAnswer);

        final String itemId = getArguments().getString(ITEM_ID);
        String activityId = getArguments().getString(ACTIVITY_ID);
        NetworkRequestCallBack<SurveyQuestionRequest> callBack = createAnswerCallBack(itemId, new ArrayList<String>());

        SurveysV2Service service = ServerApi.getProvider().getSurveyService();
        // Blank and null item ids both choose the overload without itemId. activityId is passed as
        // read in either case.
        if (StringUtils.isNotBlank(itemId)) {
            service.answerFreeFormQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getId(), text, itemId, activityId, callBack);
        } else {
            service.answerFreeFormQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getId(), text, activityId, callBack);
        }
    }

    @Override
    protected void onSubmitFailed(int message) {
        // A failure can arrive after the fragment has left its activity; in that case the button
        // reset and the toast are skipped.
        if (isAdded()) {
            mSubmitButton.hideProgress();
            mSubmitButton.setEnabled(true);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
