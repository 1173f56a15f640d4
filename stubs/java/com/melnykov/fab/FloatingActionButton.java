/*
 * Stand-in for melnykov's FloatingActionButton library at its 1.0 API (com.melnykov.fab), which the registry serves
 * only at later, incompatible versions. Written from the app's calls (ActivityFeedFragment, ChannelsRoomFragment,
 * ui/util/FabInfiniteScrollListener): a round ImageButton in a normal, pressed and ripple colour that slides out of
 * sight when the list it is attached to scrolls down and back when it scrolls up.
 */
package com.melnykov.fab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    private static final int ANIMATION_DURATION = 200;

    private int mColorNormal = 0xFF2196F3;
    private int mColorPressed = 0xFF1976D2;
    private int mColorRipple = 0x33FFFFFF;
    private boolean mVisible = true;

    public FloatingActionButton(Context context) {
        super(context);
        updateBackground();
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBackground();
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateBackground();
    }

    public void setColorNormal(int color) {
        mColorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        mColorPressed = color;
        updateBackground();
    }

    public void setColorRipple(int color) {
        mColorRipple = color;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, oval(mColorPressed));
        states.addState(new int[] {}, oval(mColorNormal));
        Drawable background = new RippleDrawable(ColorStateList.valueOf(mColorRipple), states, null);
        setBackground(background);
    }

    private static Drawable oval(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /** Slides the button back into sight. */
    public void show() {
        if (!mVisible) {
            mVisible = true;
            animate().translationY(0).setDuration(ANIMATION_DURATION);
        }
    }

    /** Slides the button down, below the bottom of its parent. */
    public void hide() {
        if (mVisible) {
            mVisible = false;
            int distance = getHeight();
            if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                distance += ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
            }
            animate().translationY(distance).setDuration(ANIMATION_DURATION);
        }
    }

    /** Shows and hides the button as the list scrolls, through the given listener (which becomes the list's). */
    public void attachToListView(AbsListView listView, FabOnScrollListener listener) {
        listener.setFloatingActionButton(this);
        listView.setOnScrollListener(listener);
    }

    /**
     * Scroll listener that shows the button when the list scrolls up (towards its first item) and hides it when
     * the list scrolls down. Subclasses that override onScroll call super.onScroll.
     */
    public static class FabOnScrollListener implements AbsListView.OnScrollListener {

        private static final int SCROLL_THRESHOLD = 4;

        private FloatingActionButton mFloatingActionButton;
        private int mLastFirstVisibleItem;
        private int mLastTop;

        public FabOnScrollListener() {
        }

        void setFloatingActionButton(FloatingActionButton button) {
            mFloatingActionButton = button;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mFloatingActionButton == null || view.getChildCount() == 0) {
                return;
            }
            View first = view.getChildAt(0);
            int top = first == null ? 0 : first.getTop();
            if (firstVisibleItem == mLastFirstVisibleItem) {
                if (Math.abs(top - mLastTop) <= SCROLL_THRESHOLD) {
                    return; // too small a move to tell; measured again from the same place next time
                }
                if (top > mLastTop) {
                    mFloatingActionButton.show();
                } else {
                    mFloatingActionButton.hide();
                }
            } else if (firstVisibleItem < mLastFirstVisibleItem) {
                mFloatingActionButton.show();
            } else {
                mFloatingActionButton.hide();
            }
            mLastFirstVisibleItem = firstVisibleItem;
            mLastTop = top;
        }
    }
}
