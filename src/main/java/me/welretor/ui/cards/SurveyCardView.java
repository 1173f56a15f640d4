/*
 * Lists surveys as rows on a card. Each call to setSurveys drops every child view, inflates a
 * fresh container through setup, then adds one row per survey. A survey that StateManager reports
 * as not complete gets the primary colour and a tap that opens the survey screen. A completed
 * survey turns grey, shows a tinted check icon and gets no click listener. Rows go only into
 * mContainer, so setup must run before any row is added.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.model.Survey;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.util.UIUtils;

public class SurveyCardView extends BaseCardView {
    private Context mContext;
    private LinearLayout mContainer;

    public SurveyCardView(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public SurveyCardView(Context context, AttributeSet attributes) {
        super(context, attributes);
        mContext = context;
        setup();
    }

    /**
     * Removing all views and calling setup again replaces mContainer, so rows from an earlier call
     * are not kept. A null list throws at the loop.
     */
    public void setSurveys(List<Survey> surveys) {
        removeAllViews();
        setup();

        for (Survey survey : surveys) {
            addSurveyItemView(survey);
        }
    }

    private void setup() {
        mContainer = (LinearLayout)inflate(mContext, R.layout.survey_card, null);
        addView(mContainer);
    }

    private void addSurveyItemView(final Survey survey) {
        View surveyItem = inflate(mContext, R.layout.survey_card_item, null);
        TextView nameTextView = (TextView) surveyItem.findViewById(R.id.survey_card_item_name);
        nameTextView.setText(survey.getName());

        if (!StateManager.isSurveyComplete(survey.getId(), survey.getItemId())) {
            nameTextView.setTextColor(UIUtils.getPrimaryColor(mContext));
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            // The survey is captured as final, so each row's tap launches with that row's survey
            // id and item id.
            surveyItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(StartSurveyFragmentActivity.createIntent(
                            mContext, survey.getId(), survey.getItemId(), null));
                }
            });
        } else {
            int grey = getResources().getColor(R.color.gray_text_color);
            nameTextView.setTextColor(grey);
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    UIUtils.colorImageDrawables(R.drawable.ic_check, mContext, grey), null);
        }

        mContainer.addView(surveyItem);
    }
}
