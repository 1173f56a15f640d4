/*
 * Shows the options of one survey question as check boxes or radio buttons, keeps the chosen
 * option ids and posts them through the survey service. The base class loads the question's row
 * and calls bindQuestion, which rebuilds the buttons from the options JSON. Each button's listener
 * goes to onOptionChecked, which enforces the selection limits, and updateSubmitButton decides
 * whether submitting is allowed. submitAnswer sends the ids, and the base class's callback either
 * moves on or calls onSubmitFailed, which lets the user try again.
 */
package me.welretor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.requests.SurveyQuestionRequest;
import me.welretor.api.model.v2.services.SurveysV2Service;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.SurveyQuestion;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * A survey page with a multiple-choice question: the user picks between min_selections (at least one) and
 * max_selections (0: no limit) of the options and submits them. One allowed selection shows radio buttons.
 */
public class MultipleChoiceSurveyQuestionFragment extends SurveyQuestionAnswerFragment {
    private static final String TAG = LogUtils.getTag(MultipleChoiceSurveyQuestionFragment.class);

    private LinearLayout mOptions;

    /**
     * Kept across rebinds of the question, so buttons made on a reload come back checked;
     * insertion order is the order the ids are sent in.
     */
    private final Set<String> mSelectedOptionIds = new LinkedHashSet<>();
    private final List<CompoundButton> mOptionButtons = new ArrayList<>();
    private int mMinSelections;
    private int mMaxSelections;
    /**
     * Set when a request is sent and cleared only by onSubmitFailed; while set it blocks a second
     * request and keeps the button disabled.
     */
    private boolean mSubmitting;

    public static MultipleChoiceSurveyQuestionFragment createFragment(SurveyQuestion question, String itemId, String activityId) {
        return withArguments(new MultipleChoiceSurveyQuestionFragment(), question, itemId, activityId);
    }

    public static MultipleChoiceSurveyQuestionFragment createFragment(SurveyQuestion question, String activityId) {
        return createFragment(question, null, activityId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateQuestionView(inflater, container, R.layout.multiple_choice_survey_question_fragment);
        mOptions = (LinearLayout) view.findViewById(R.id.survey_question_options);
        // Stays disabled until bindQuestion has run and enough options are selected.
        mSubmitButton.setEnabled(false);
        return view;
    }

    @Override
    protected void bindQuestion(Cursor cursor) {
        super.bindQuestion(cursor);
        mMinSelections = cursor.getInt(UtilCursor.ISurveyQuestionsQuery.MIN_SELECTIONS);
        mMaxSelections = cursor.getInt(UtilCursor.ISurveyQuestionsQuery.MAX_SELECTIONS);

        // Clearing first keeps a second load of the cursor from adding a second set of buttons.
        mOptions.removeAllViews();
        mOptionButtons.clear();
        // the options column holds the question's options as JSON: [{"Id": ..., "Name": ...}, ...]
        String optionsJson = cursor.getString(UtilCursor.ISurveyQuestionsQuery.OPTIONS);
        if (StringUtils.isBlank(optionsJson)) {
            DDLog.w(TAG, "Survey question " + mSurveyQuestion.getId() + " has no options");
            // No buttons are made, but the button state still follows any selections kept from
            // before.
            updateSubmitButton();
            return;
        }
        for (JsonElement element : new JsonParser().parse(optionsJson).getAsJsonArray()) {
            JsonObject option = element.getAsJsonObject();
            final String optionId = string(option, "Id");
            // The radio buttons are not placed in a RadioGroup, so onOptionChecked unchecks the
            // others by hand.
            CompoundButton button = mMaxSelections == 1 ? new RadioButton(getActivity()) : new CheckBox(getActivity());
            button.setText(string(option, "Name"));
            button.setTag(optionId);
            // Set before the listener is attached, so restoring a kept selection does not go
            // through onOptionChecked.
            button.setChecked(mSelectedOptionIds.contains(optionId));
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onOptionChecked(buttonView, optionId, isChecked);
                }
            });
            mOptionButtons.add(button);
            mOptions.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        updateSubmitButton();
    }

    private void onOptionChecked(CompoundButton button, String optionId, boolean isChecked) {
        if (!isChecked) {
            mSelectedOptionIds.remove(optionId);
        } else if (mMaxSelections == 1) {
            // a single choice: the new one replaces the old one
            mSelectedOptionIds.clear();
            mSelectedOptionIds.add(optionId);
            // Each setChecked(false) here calls that button's listener with false, whose remove is
            // a no-op because the set was already cleared.
            for (CompoundButton other : mOptionButtons) {
                if (other != button && other.isChecked()) {
                    other.setChecked(false);
                }
            }
        } else if (mMaxSelections > 0 && mSelectedOptionIds.size() >= mMaxSelections) {
            // no more than max_selections
            button.setChecked(false);
            return;
        } else {
            mSelectedOptionIds.add(optionId);
        }
        updateSubmitButton();
    }

    private void updateSubmitButton() {
        // At least one option is always needed: min_selections 0 or 1 requires one, min_selections
        // 3 requires three.
        mSubmitButton.setEnabled(!mSubmitting && mSelectedOptionIds.size() >= Math.max(mMinSelections, 1));
    }

    @Override
    protected void submitAnswer() {
        // Repeats the button's rule so a call that gets past a disabled button sends nothing.
        if (mSubmitting || mSelectedOptionIds.size() < Math.max(mMinSelections, 1)) {
            return;
        }
        mSubmitting = true;
        updateSubmitButton();
        mSubmitButton.showProgress();

        // A copy, so options ticked while the request is out do not change the ids sent or
        // tracked.
        final List<String> optionIds = new ArrayList<>(mSelectedOptionIds);
        final String itemId = getArguments().getString(ITEM_ID);
        String activityId = getArguments().getString(ACTIVITY_ID);
        NetworkRequestCallBack<SurveyQuestionRequest> callBack = createAnswerCallBack(itemId, optionIds);

        SurveysV2Service service = ServerApi.getProvider().getSurveyService();
        // With an item id the answer is posted for that item; otherwise the overload without it is
        // used.
        if (StringUtils.isNotBlank(itemId)) {
            service.answerMultipleChoiceQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getId(), optionIds, itemId, activityId, callBack);
        } else {
            service.answerMultipleChoiceQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getId(), optionIds, activityId, callBack);
        }
    }

    @Override
    protected void onSubmitFailed(int message) {
        // Cleared even when the fragment is detached; the views are touched only while it is
        // added.
        mSubmitting = false;
        if (isAdded()) {
            mSubmitButton.hideProgress();
            updateSubmitButton();
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // A missing or JSON-null member gives null, so an option without a Name shows no text.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
