/*
 * Builds one text tab per pager page inside a horizontal LinearLayout and draws an underline and a
 * sliding indicator beneath them. setViewPager registers an inner listener on the pager; that
 * listener copies the pager's position and swipe offset into shared fields, scrolls the strip,
 * redraws, and then forwards each event to the optional delegate listener. onDraw reads the same
 * fields to place the indicator between the current and the next tab. setViewPager must be given a
 * pager that already has an adapter, and tabs are built only there.
 */
package me.welretor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * A scrolling row of tabs, one per page of a ViewPager (its page titles). The selected tab is marked by a
 * bar in the theme colour that follows the pager while it is swiped; tapping a tab opens its page, and the
 * strip scrolls to keep the selected tab in sight.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The dp sizes are converted to pixels once in the constructor; the text size is applied in sp
     * directly.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int UNDERLINE_HEIGHT_DP = 1;
    private static final int TAB_PADDING_DP = 16;
    private static final int TAB_HEIGHT_DP = 48;
    private static final int TEXT_SIZE_SP = 14;

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private final Paint mUnderlinePaint = new Paint();
    private final PageListener mPageListener = new PageListener();
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    private int mThemeColor;
    private int mTextColor;
    private final int mIndicatorHeight;
    private final int mUnderlineHeight;
    private final int mTabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width when the tabs together are narrower.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A HorizontalScrollView skips onDraw by default; without this the underline and indicator
        // would not be drawn.
        setWillNotDraw(false);

        mIndicatorHeight = UIUtils.convertDPtoPX(INDICATOR_HEIGHT_DP, context);
        mUnderlineHeight = UIUtils.convertDPtoPX(UNDERLINE_HEIGHT_DP, context);
        mTabPadding = UIUtils.convertDPtoPX(TAB_PADDING_DP, context);
        mThemeColor = getResources().getColor(R.color.action_bar_background);
        mTextColor = getResources().getColor(R.color.gray_text_color);
        mIndicatorPaint.setColor(mThemeColor);
        mUnderlinePaint.setColor(getResources().getColor(R.color.feed_target_background_border));

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                UIUtils.convertDPtoPX(TAB_HEIGHT_DP, context)));
        addView(mTabsContainer);
    }

    public void setViewPager(ViewPager pager) {
        if (mPager != null) {
            // Detaches from a previous pager so its page changes no longer move this strip.
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("The ViewPager has no adapter.");
        }
        pager.addOnPageChangeListener(mPageListener);
        // Starting from the pager's current page with no offset puts the indicator under that tab
        // at rest.
        mCurrentPosition = pager.getCurrentItem();
        mCurrentPositionOffset = 0f;
        notifyDataSetChanged();
    }

    /**
     * A listener that hears the pager's page changes through this strip.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The strip keeps its own listener on the pager and calls this one for each event after
        // updating itself.
        mDelegatePageListener = listener;
    }

    /**
     * Colours the indicator bar and the selected tab's text.
     */
    public void setThemeColor(int color) {
        mThemeColor = color;
        mIndicatorPaint.setColor(color);
        updateTabStyles();
        invalidate();
    }

    private void notifyDataSetChanged() {
        // Rebuilds every tab from the adapter; later adapter changes show only after setViewPager
        // is called again.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A page without a title gets an empty tab, so tab positions stay aligned with pages.
            addTab(i, title == null ? "" : title);
        }
        updateTabStyles();
        // The new tabs are not laid out yet, so their left and width read 0 and this scrolls to 0.
        scrollToChild(mCurrentPosition, 0);
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setAllCaps(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager's resulting onPageSelected updates the colours and the indicator
                // through PageListener.
                mPager.setCurrentItem(position);
            }
        });
        mTabsContainer.addView(tab, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            // Only the text colour marks the selected tab; the bar is drawn in onDraw.
            tab.setTextColor(i == mCurrentPosition ? mThemeColor : mTextColor);
        }
    }

    private void scrollToChild(int position, int offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Centres the tab, shifted by offset. Example: strip 400 px wide, tab at left 500 and 100
        // wide gives 500 - 150 = 350, so the tab sits from 150 to 250 on screen; a first tab at 0
        // gives -150, clamped to 0.
        int newScrollX = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, newScrollX), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // Drawn first so the indicator covers it; it spans the tab row, which may be wider than
        // the strip.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mUnderlinePaint);

        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        if (currentTab == null) {
            return;
        }
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
        // During a swipe each edge moves toward the next tab's. Example: current 0..100, next
        // 100..250, offset 0.5 gives 50..175. The last tab has no next one and stays put.
        if (mCurrentPositionOffset > 0f && nextTab != null) {
            left = left + mCurrentPositionOffset * (nextTab.getLeft() - left);
            right = right + mCurrentPositionOffset * (nextTab.getRight() - right);
        }
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a swipe, position is the left of the two pages in view and positionOffset
            // runs from 0 up to 1 toward the next.
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            View tab = mTabsContainer.getChildAt(position);
            if (tab != null) {
                // Adding that fraction of the tab's width makes the strip scroll along with the
                // swipe.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The offset is reset to 0 so the bar rests under the selected tab until the next
            // scroll event.
            mCurrentPosition = position;
            mCurrentPositionOffset = 0f;
            updateTabStyles();
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the swipe settles, re-centres on the page the pager ended on, dropping any
            // partial offset left by the last scroll event.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
