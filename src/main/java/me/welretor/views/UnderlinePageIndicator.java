/*
 * Listens to a ViewPager and redraws one segment, a page's share of the width, at the pager's
 * current position plus its scroll offset. setViewPager must come first: it registers this view as
 * the pager's page change listener, and setCurrentItem throws without it. Every pager callback is
 * passed on to the optional listener after the indicator has updated itself.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * A thin bar split into one segment per page of a ViewPager; the current page's segment is drawn in the
 * selected colour over the view's background and slides along while the pager is swiped (the progress
 * bar of the survey questions).
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int HEIGHT_DP = 4;

    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mDefaultHeight;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPositionOffset;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultHeight = UIUtils.convertDPtoPX(HEIGHT_DP, context);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(getResources().getColor(R.color.white));
    }

    public void setViewPager(ViewPager viewPager) {
        // Setting the same pager again returns early, so this view is not added as its listener
        // twice.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        // A pager without an adapter is refused here, since the segment width comes from the
        // adapter's page count.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("The ViewPager has no adapter.");
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        mPositionOffset = 0f;
        invalidate();
    }

    /**
     * A listener that hears the pager's page changes through this indicator.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("No ViewPager has been set.");
        }
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        mPositionOffset = 0f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec as given, in any mode; the height defaults to 4 dp plus
        // vertical padding.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(mDefaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        float pageWidth = available / count;
        // With 300 px available and 3 pages, each segment is 100 px; on page 1 at offset 0.5 the
        // segment spans 150 to 250 px.
        float left = getPaddingLeft() + pageWidth * (mCurrentPage + mPositionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mSelectedPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe, position is the page at the left edge and the offset is its scrolled
        // fraction, so the segment slides smoothly between pages.
        mCurrentPage = position;
        mPositionOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While a scroll is under way onPageScrolled keeps moving the segment, so a selection
        // snaps it to the page only when the pager is idle.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPositionOffset = 0f;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
