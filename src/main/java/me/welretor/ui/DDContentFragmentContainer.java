package me.welretor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The content pane of the main screen and its hosts ({@code R.id.root_container}): the micro app's fragment is
 * shown in it. It keeps the height it was last laid out with, which the profile uses to size its sticky content.
 */
public class DDContentFragmentContainer extends FrameLayout {

    /**
     * This is 0 until the first layout.
     */
    private int mContainerHeight;

    public DDContentFragmentContainer(Context context) {
        super(context);
    }

    public DDContentFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DDContentFragmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // It is updated on every size change, so readers always get the height of the last layout.
        mContainerHeight = h;
    }

    /** The height of the pane in pixels (0 before it is laid out). */
    public int getContainerHeight() {
        return mContainerHeight;
    }
}
