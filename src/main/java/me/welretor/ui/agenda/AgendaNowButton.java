package me.welretor.ui.agenda;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DateUtils;

/**
 * The floating "Now" button of the agenda. It shows when the user has moved away from what is happening now: to
 * another day than today ({@link #setDifferentDayData}), or, on today's page, scrolled the current session out of
 * sight ({@link #setSameDayData}). AgendaViewFragment scrolls back to now when it is clicked.
 */
public class AgendaNowButton extends TextView {

    private static final int CORNER_RADIUS_DP = 20;

    // whether the page shown is today's; until a page is selected the agenda opens on the day closest to today
    private boolean mTodaySelected = true;

    public AgendaNowButton(Context context) {
        this(context, null);
    }

    public AgendaNowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgendaNowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setText(R.string.agenda_now_button);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int horizontal = UIUtils.convertDPtoPX(16, context);
        int vertical = UIUtils.convertDPtoPX(8, context);
        setPadding(horizontal, vertical, horizontal, vertical);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(UIUtils.convertDPtoPX(CORNER_RADIUS_DP, context));
        background.setColor(UIUtils.getPrimaryColor(context));
        setBackgroundDrawable(background);
        // Starts hidden; only setDifferentDayData or setSameDayData make it visible.
        setVisibility(GONE);
    }

    /**
     * A day page was selected.
     *
     * @param days the agenda's days (yyyy-MM-dd)
     * @param index the position of the selected day
     */
    public void setDifferentDayData(List<String> days, int index) {
        // A result of -1 is read below as "no day of the list is today".
        int todayPosition = DateUtils.getCurrentDayPos(days, -1);
        // Stored so that setSameDayData ignores scroll reports while another day's page is shown.
        mTodaySelected = todayPosition == index;
        // the event doesn't run today: there is no "now" to go back to; today's list reports its own scrolling
        setVisibility(todayPosition != -1 && !mTodaySelected ? VISIBLE : GONE);
    }

    /**
     * Today's list scrolled.
     *
     * @param currentEventPosition the position of the first session that hasn't ended, -1 if none
     * @param firstVisible the first visible position
     * @param visibleCount how many positions after it are visible
     */
    public void setSameDayData(int currentEventPosition, int firstVisible, int visibleCount) {
        if (!mTodaySelected) {
            // the page of today is kept beside the one shown and may lay itself out
            return;
        }
        // Both ends count as visible: with firstVisible 3 and visibleCount 5, positions 3 to 8
        // hide the button.
        boolean currentEventVisible = currentEventPosition >= firstVisible
                && currentEventPosition <= firstVisible + visibleCount;
        // A currentEventPosition of -1 (every session has ended) or a negative firstVisible
        // (nothing laid out yet) also hides it.
        setVisibility(currentEventPosition >= 0 && firstVisible >= 0 && !currentEventVisible ? VISIBLE : GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.LayoutParams params = getLayoutParams();
        // -1 is the gravity FrameLayout.LayoutParams has when the layout sets none, so a gravity
        // given in XML is kept.
        if (params instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams) params).gravity == -1) {
            // floats at the bottom of the agenda unless the layout places it
            ((FrameLayout.LayoutParams) params).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // Set again so the changed gravity is applied in the next layout pass.
            setLayoutParams(params);
        }
    }
}
