/*
 * Shows one poll answer as a row with its name, a percent label and a bar whose layout weight
 * follows the percent. The constructor inflates the row's layout into the view itself, binds the
 * children and applies the primary color, so every setter can rely on the children existing.
 * setAnswerSelected records a selected flag that setSelectMode later reads to choose the
 * background when leaving select mode.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

public class PollAnswerItemView extends RelativeLayout {

    @InjectView(R.id.poll_answer_name) TextView mName;
    @InjectView(R.id.poll_answer_percent) TextView mPercent;
    @InjectView(R.id.poll_answer_progress) View mProgressBar;
    @InjectView(R.id.poll_answer_progress_container) LinearLayout mProgressBarContainer;

    private Context mContext;
    private String mOptionId;
    /**
     * Read by setSelectMode to pick the background outside select mode; only setAnswerSelected
     * changes it.
     */
    private boolean mIsSelected = false;
    private int mPrimaryColor;

    public PollAnswerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setup();
    }

    public String getOptionId() {
        return mOptionId;
    }

    public void setOptionId(String optionId) {
        mOptionId = optionId;
    }

    public void setName(String name) {
        mName.setText(name);
    }

    /**
     * Sets both the label and the bar's layout weight, so 40 shows "40%" and gives the bar weight
     * 40 inside its LinearLayout container.
     */
    public void setPercent(int percent) {
        mPercent.setText(percent + "%");
        ((LinearLayout.LayoutParams)mProgressBar.getLayoutParams()).weight = percent;
    }

    public void setSelectMode(boolean isInSelectMode) {
        if(isInSelectMode) {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.v3_transparent_button_background_selector));
            // INVISIBLE hides the percent in select mode but keeps its space, so the row's layout
            // does not shift when the mode changes.
            mPercent.setVisibility(View.INVISIBLE);
        } else {
            if(mIsSelected) {
                setBackgroundColor(getResources().getColor(R.color.poll_answer_background_color));
            } else {
                setBackgroundColor(getResources().getColor(R.color.white));
            }
            mPercent.setVisibility(View.VISIBLE);
        }
    }

    public void setAnswerSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
        if(isSelected) {
            setBackgroundColor(getResources().getColor(R.color.poll_answer_background_color));
            mName.setTextColor(UIUtils.getPrimaryColor(mContext));
            mName.setTypeface(null, Typeface.ITALIC);
            mPercent.setTextColor(getResources().getColor(R.color.white));
            mPercent.setBackgroundColor(mPrimaryColor);
        } else {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.v3_transparent_button_background_selector));
            mName.setTextColor(getResources().getColor(R.color.poll_answer_out_of_focus_text_color));
            mName.setTypeface(null, Typeface.NORMAL);
            mPercent.setTextColor(mPrimaryColor);
            mPercent.setBackgroundColor(getResources().getColor(R.color.poll_answer_background_color));
        }
    }

    /**
     * Inflating with this view as root must come before injecting; setPercent(0) starts the bar at
     * zero weight before any answer data arrives.
     */
    private void setup() {
        LayoutInflater.from(mContext).inflate(R.layout.poll_answer_item, this);
        ButterKnife.inject(this);
        mPrimaryColor = UIUtils.getPrimaryColor(mContext);
        mProgressBar.setBackgroundColor(mPrimaryColor);
        mPercent.setTextColor(mPrimaryColor);
        setPercent(0);
        UIUtils.setAnimateLayoutTransitionChanges(mProgressBarContainer);
    }
}
