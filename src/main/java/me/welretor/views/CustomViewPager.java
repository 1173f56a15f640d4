package me.welretor.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so that its pages change only from code
 * (survey questions move on when answered; the session details pager while it has a single page).
 */
public class CustomViewPager extends ViewPager {

    private boolean mSwipeEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With swiping off, touches go to the page contents and a drag never moves the pager.
        // setCurrentItem still changes pages.
        return mSwipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With swiping off, a drag that reaches the pager itself is not handled.
        return mSwipeEnabled && super.onTouchEvent(event);
    }
}
