/*
 * Draws a strip of page titles tied to a ViewPager, redrawn from mCurrentPage and mPageOffset,
 * which the pager's scroll callbacks feed, and from mScrollState. setViewPager must be called
 * first; it registers this view as the pager's page-change listener and seeds the state. onDraw
 * places each title in proportion to its distance from the fractional page position, so titles
 * slide in step with a swipe. It then draws the footer line and the chosen mark. onTouchEvent
 * turns taps in the outer thirds into page changes on the pager, which report back through the
 * same callbacks.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * Shows the titles of a ViewPager's pages in a row: the current page's title in the middle in the selected
 * colour, its neighbours' titles at the edges. The titles slide along while the pager is swiped. A footer
 * line runs along the bottom, with a mark (a triangle or an underline) under the middle title. Tapping the
 * left or right part of the strip moves to the previous or next page.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * NONE draws only the footer line. TRIANGLE and UNDERLINE also add mFooterIndicatorHeight to
     * the measured height.
     */
    public enum IndicatorStyle {
        NONE, TRIANGLE, UNDERLINE
    }

    private static final int TEXT_SIZE_SP = 15;
    private static final int TITLE_PADDING_DP = 10;
    private static final int CLIP_PADDING_DP = 8;
    private static final int FOOTER_LINE_DP = 2;
    private static final int FOOTER_INDICATOR_DP = 6;
    /**
     * 0x99 is 153 of 255, so neighbour titles draw at about 60% opacity.
     */
    private static final int NEIGHBOUR_ALPHA = 0x99;

    private ViewPager mViewPager;
    /**
     * The page the pager's scroll position is at or just past. Together with mPageOffset, normally
     * in [0, 1), it gives the fractional position used in onDraw.
     */
    private int mCurrentPage;
    private float mPageOffset;
    /**
     * Last state reported by onPageScrollStateChanged; onPageSelected acts only while this is
     * idle.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every triangle so onDraw does not allocate a new Path each frame.
     */
    private final Path mTrianglePath = new Path();
    private int mTextColor;
    private int mSelectedColor;
    private IndicatorStyle mFooterIndicatorStyle = IndicatorStyle.NONE;
    private final int mTitlePadding;
    private final int mClipPadding;
    private final int mFooterLineHeight;
    private final int mFooterIndicatorHeight;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dp sizes are converted to pixels once here, which is why these fields are final.
        mTitlePadding = UIUtils.convertDPtoPX(TITLE_PADDING_DP, context);
        mClipPadding = UIUtils.convertDPtoPX(CLIP_PADDING_DP, context);
        mFooterLineHeight = UIUtils.convertDPtoPX(FOOTER_LINE_DP, context);
        mFooterIndicatorHeight = UIUtils.convertDPtoPX(FOOTER_INDICATOR_DP, context);

        // Size in sp, so titles follow the user's font scale setting.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        // Left alignment, because onDraw passes each title's left edge rather than its centre.
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextColor = getResources().getColor(R.color.gray_text_color);
        mSelectedColor = getResources().getColor(R.color.dark_text_color);
        mFooterPaint.setStyle(Paint.Style.FILL);
        mFooterPaint.setColor(getResources().getColor(R.color.action_bar_background));
    }

    public void setViewPager(ViewPager viewPager) {
        // Setting the same pager again does nothing, so the listener is never added twice.
        if (mViewPager == viewPager) {
            return;
        }
        // Detaches from the previous pager so its scrolls no longer move this strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("The ViewPager has no adapter.");
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // Starts on the pager's current page with no offset, before any scroll callback arrives.
        mCurrentPage = viewPager.getCurrentItem();
        mPageOffset = 0f;
        invalidate();
    }

    /**
     * Redraws the titles after the pager's adapter changed.
     */
    public void notifyDataSetChanged() {
        if (mViewPager != null) {
            // Re-reads the current page because the adapter change may have moved it.
            // requestLayout remeasures and invalidate redraws.
            mCurrentPage = mViewPager.getCurrentItem();
        }
        mPageOffset = 0f;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("No ViewPager has been set.");
        }
        mViewPager.setCurrentItem(item);
        // Sets the state at once rather than waiting for the pager's callbacks, so the next draw
        // already shows the new title in the middle.
        mCurrentPage = item;
        mPageOffset = 0f;
        invalidate();
    }

    public void setFooterColor(int footerColor) {
        mFooterPaint.setColor(footerColor);
        invalidate();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        invalidate();
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
        invalidate();
    }

    public void setFooterIndicatorStyle(IndicatorStyle indicatorStyle) {
        mFooterIndicatorStyle = indicatorStyle;
        // Layout runs again because the style changes the measured height.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever width the parent offers; only the height is computed.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        int indicator = mFooterIndicatorStyle == IndicatorStyle.NONE ? 0 : mFooterIndicatorHeight;
        // Example at density 3 with a 42 px text height: 42 + 2 × 30 + 6 + 18 = 126 px, plus
        // padding. With NONE the 18 px indicator drops out. resolveSize then caps or overrides
        // this value according to the height spec.
        int height = (int) Math.ceil(textHeight) + 2 * mTitlePadding + mFooterLineHeight + indicator
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        if (count == 0) {
            return;
        }

        int width = getWidth();
        float halfWidth = width / 2f;
        // Fractional position of the pager; page 2 with offset 0.25 gives 2.25. Rounding picks the
        // page drawn as selected, so the highlight moves to the next title once the swipe passes
        // halfway (2.6 rounds to 3).
        float position = mCurrentPage + mPageOffset;
        int selected = Math.round(position);
        float bottom = getHeight() - getPaddingBottom();
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // ascent is negative, so subtracting it puts the top of the text mTitlePadding below the
        // top padding.
        float baseline = getPaddingTop() + mTitlePadding - metrics.ascent;

        // While the offset runs from 0 to 1, only titles within this range can reach the strip.
        // Page current − 1 is centred on the left edge at offset 0, and page current + 2 moves in
        // from the right as the offset nears 1.
        for (int page = mCurrentPage - 1; page <= mCurrentPage + 2; page++) {
            if (page < 0 || page >= count) {
                continue;
            }
            CharSequence titleText = adapter.getPageTitle(page);
            String title = titleText == null ? "" : titleText.toString();
            float titleWidth = mTextPaint.measureText(title);
            // A title's centre is the middle plus halfWidth times its distance in pages from
            // position. Example with width 1080, position 2.25 and titles 200 px wide: page 2 gets
            // left 540 − 135 − 100 = 305 and page 3 gets 845. Page 1 gets −235 and ends at −35;
            // page 4 starts at 1385. Both are skipped by the next check.
            float left = halfWidth + (page - position) * halfWidth - titleWidth / 2f;
            if (left + titleWidth < 0 || left > width) {
                continue;
            }
            // Keep the neighbours' titles inside the strip
            if (page < selected && left < mClipPadding) {
                // Titles left of the selected one are pinned to the left margin, and titles right
                // of it to the right margin. The selected title itself is never moved.
                left = mClipPadding;
            } else if (page > selected && left + titleWidth > width - mClipPadding) {
                left = width - mClipPadding - titleWidth;
            }
            boolean isSelected = page == selected;
            mTextPaint.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // setColor also resets alpha to the colour's own, so a neighbour's reduced alpha never
            // carries over to the selected title. The setAlpha call after it dims only neighbours.
            mTextPaint.setColor(isSelected ? mSelectedColor : mTextColor);
            if (!isSelected) {
                mTextPaint.setAlpha(NEIGHBOUR_ALPHA);
            }
            canvas.drawText(title, left, baseline, mTextPaint);
        }

        // The footer line spans the full width, sitting on the bottom padding.
        canvas.drawRect(0, bottom - mFooterLineHeight, width, bottom, mFooterPaint);
        float lineTop = bottom - mFooterLineHeight;
        switch (mFooterIndicatorStyle) {
            case TRIANGLE:
                mTrianglePath.reset();
                // An upward triangle centred under the middle title. Its apex is
                // mFooterIndicatorHeight above the line, and its base is twice that wide.
                mTrianglePath.moveTo(halfWidth, lineTop - mFooterIndicatorHeight);
                mTrianglePath.lineTo(halfWidth + mFooterIndicatorHeight, lineTop);
                mTrianglePath.lineTo(halfWidth - mFooterIndicatorHeight, lineTop);
                mTrianglePath.close();
                canvas.drawPath(mTrianglePath, mFooterPaint);
                break;
            case UNDERLINE:
                // The index is clamped so getPageTitle only ever gets a page in 0..count-1.
                CharSequence selectedTitle = adapter.getPageTitle(Math.min(count - 1, Math.max(0, selected)));
                // The underline is the selected title's width plus mTitlePadding on each side,
                // centred in the strip.
                float underlineWidth = mTextPaint.measureText(selectedTitle == null ? "" : selectedTitle.toString())
                        + 2 * mTitlePadding;
                canvas.drawRect(halfWidth - underlineWidth / 2f, lineTop - mFooterIndicatorHeight,
                        halfWidth + underlineWidth / 2f, lineTop, mFooterPaint);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewPager == null || mViewPager.getAdapter() == null || mViewPager.getAdapter().getCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The view must claim ACTION_DOWN to be sent the ACTION_UP that follows.
                return true;
            case MotionEvent.ACTION_UP:
                // The width is split into thirds. On a 900 px strip, a tap lifted at x 250 goes
                // back one page, one at x 700 goes forward one, and one between 300 and 600 does
                // nothing. The first and last pages block moves past the ends.
                float third = getWidth() / 3f;
                if (event.getX() < third && mCurrentPage > 0) {
                    // This only asks the pager to move; the strip's own state then updates through
                    // the listener callbacks.
                    mViewPager.setCurrentItem(mCurrentPage - 1);
                } else if (event.getX() > 2 * third && mCurrentPage < mViewPager.getAdapter().getCount() - 1) {
                    mViewPager.setCurrentItem(mCurrentPage + 1);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called throughout a swipe. position is the left page of the visible pair, and
        // positionOffset is its fraction towards the next page.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // During a drag or settle, onPageScrolled already supplies the position, so this resets
        // the state only when the pager reports idle.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPageOffset = 0f;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
    }
}
