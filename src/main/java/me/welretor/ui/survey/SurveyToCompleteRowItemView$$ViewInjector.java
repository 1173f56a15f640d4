/*
 * Binds the four child views of a survey row into the row view's fields by their layout ids, and
 * reset nulls the same four fields again. inject must run after the row layout has been inflated
 * into source, because every lookup is required.
 */
package me.welretor.ui.survey;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

public class SurveyToCompleteRowItemView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final me.welretor.ui.survey.SurveyToCompleteRowItemView target, Object source) {
        View view;
        // findRequiredView throws when the id is absent from source, and the quoted field name
        // goes into that error message.
        view = finder.findRequiredView(source, R.id.surveys_to_complete_row_survey_name, "field 'mSurveyNameView'");
        target.mSurveyNameView = (TextView)view;
        view = finder.findRequiredView(source, R.id.surveys_to_complete_row_item_name, "field 'mItemNameView'");
        target.mItemNameView = (TextView)view;
        view = finder.findRequiredView(source, R.id.surveys_to_complete_row_points, "field 'mPointsView'");
        target.mPointsView = (TextView)view;
        view = finder.findRequiredView(source, R.id.surveys_to_complete_row_checkmark, "field 'mCheckmarkView'");
        target.mCheckmarkView = (ImageView)view;
    }

    public static void reset(me.welretor.ui.survey.SurveyToCompleteRowItemView target) {
        target.mSurveyNameView = null;
        target.mItemNameView = null;
        target.mPointsView = null;
        target.mCheckmarkView = null;
    }
}
