/*
 * Shows one survey-to-complete entry as a row with a survey name, an item name, a points badge and
 * a completion checkmark. Each constructor inflates the row layout into the view itself, binds the
 * children, and tints the points text and its rounded border with the primary color.
 * setSurveyToComplete fills both texts and then asks StateManager whether that survey item is
 * done. setPoints has to run before setCompleted, because setCompleted reads the zero-points flag
 * that setPoints stores.
 */
package me.welretor.ui.survey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.model.SurveyToComplete;
import me.welretor.ui.util.UIUtils;

public class SurveyToCompleteRowItemView extends RelativeLayout {
    @InjectView(R.id.surveys_to_complete_row_survey_name) TextView mSurveyNameView;
    @InjectView(R.id.surveys_to_complete_row_item_name) TextView mItemNameView;
    @InjectView(R.id.surveys_to_complete_row_points) TextView mPointsView;
    @InjectView(R.id.surveys_to_complete_row_checkmark) ImageView mCheckmarkView;
    /**
     * Written by setPoints. When the row is not completed, setCompleted uses it to keep a
     * zero-point badge hidden.
     */
    private boolean mIsZero;

    public SurveyToCompleteRowItemView(Context context) {
        super(context);
        setup();
    }

    public SurveyToCompleteRowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SurveyToCompleteRowItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * A recycled row is fully rebound here, since both branches of setCompleted set the visibility
     * of the badge and the checkmark.
     */
    public void setSurveyToComplete(SurveyToComplete surveyToComplete) {
        setSurveyName(surveyToComplete.getSurveyName());
        setItemName(surveyToComplete.getItemName());
        setPoints(surveyToComplete.getSurveyPoints());
        setCompleted(StateManager.isSurveyComplete(surveyToComplete.getSurveyId(), surveyToComplete.getItemId()));
    }

    public void setSurveyName(String surveyName) {
        mSurveyNameView.setText(surveyName);
    }

    public void setItemName(String itemName) {
        mItemNameView.setText(itemName);
    }

    public void setPoints(int points) {
        mIsZero = points == 0;
        // getQuantityString chooses the plural form from points and also formats points into it: 1
        // gives the singular form and 5 the other form.
        mPointsView.setText(getResources().getQuantityString(R.plurals.pts, points, points));
    }

    public void setCompleted(boolean isCompleted) {
        if(isCompleted) {
            // INVISIBLE keeps the badge's space in the layout while the tinted dot drawable shows
            // in its place.
            mPointsView.setVisibility(View.INVISIBLE);
            mCheckmarkView.setVisibility(View.VISIBLE);
            mCheckmarkView.setImageDrawable(
                    UIUtils.colorImageDrawablesAndMutate(
                            R.drawable.survey_selected_dot, getContext(), UIUtils.getPrimaryColor(getContext())));
        } else {
            // A zero-point row shows no badge even when the item is not yet done.
            if(mIsZero) {
                mPointsView.setVisibility(View.INVISIBLE);
            } else {
                mPointsView.setVisibility(View.VISIBLE);
            }
            mCheckmarkView.setVisibility(View.GONE);
        }
    }

    private void setup() {
        // With attachToRoot true, the children are added directly to this RelativeLayout, which
        // lets ButterKnife.inject(this) find them.
        LayoutInflater.from(getContext()).inflate(R.layout.surveys_to_complete_row_item, this, true);
        ButterKnife.inject(this);

        mPointsView.setTextColor(UIUtils.getPrimaryColor(getContext()));
        mPointsView.setBackgroundDrawable(UIUtils.colorImageDrawablesAndMutate(
                R.drawable.rounded_border, getContext(), UIUtils.getPrimaryColor(getContext())));
    }

}
