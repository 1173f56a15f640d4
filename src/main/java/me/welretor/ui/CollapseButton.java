/*
 * A self-contained toggle: the constructor draws a tinted arrow turned upward and makes the button
 * its own click listener. Each click flips mCollapsed, animates the arrow to the matching angle
 * and then calls the listener set through setOnCollapseListener.
 */
package me.welretor.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * An arrow button that folds a card's content away and back. It starts expanded (arrow up); each click
 * turns the arrow over and tells the listener whether to hide (onCollapse) or show (onExpand) the content.
 */
public class CollapseButton extends ImageButton implements View.OnClickListener {

    private static final int ROTATION_DURATION_MS = 300;
    /**
     * The arrow drawable points down, so turning it 180 degrees makes it point up for the expanded
     * state; 0 degrees is the collapsed look.
     */
    private static final float EXPANDED_ROTATION = 180f;

    public interface OnCollapseListener {
        void onCollapse();

        void onExpand();
    }

    private OnCollapseListener mOnCollapseListener;
    /**
     * Starts false to match the 180-degree rotation the constructor sets.
     */
    private boolean mCollapsed = false;

    public CollapseButton(Context context) {
        this(context, null);
    }

    public CollapseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(android.R.drawable.arrow_down_float);
        setBackgroundResource(android.R.color.transparent);
        // SRC_IN keeps the arrow's shape and replaces its colour. In the layout editor a fixed
        // colour resource is used instead of UIUtils.getPrimaryColor.
        setColorFilter(isInEditMode() ? getResources().getColor(R.color.gray_icon_color)
                : UIUtils.getPrimaryColor(context), PorterDuff.Mode.SRC_IN);
        setContentDescription(context.getString(R.string.collapse_button_description));
        setRotation(EXPANDED_ROTATION);
        setOnClickListener(this);
    }

    public void setOnCollapseListener(OnCollapseListener onCollapseListener) {
        mOnCollapseListener = onCollapseListener;
    }

    @Override
    public void onClick(View v) {
        // The state flips first, so both the animation target and the callback follow the new
        // state. A click during the 300 ms turn starts a new turn from the current angle.
        mCollapsed = !mCollapsed;
        animate().rotation(mCollapsed ? 0f : EXPANDED_ROTATION).setDuration(ROTATION_DURATION_MS);
        // With no listener set, a click only turns the arrow.
        if (mOnCollapseListener != null) {
            if (mCollapsed) {
                mOnCollapseListener.onCollapse();
            } else {
                mOnCollapseListener.onExpand();
            }
        }
    }
}
