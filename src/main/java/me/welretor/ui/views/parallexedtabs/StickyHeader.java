package me.welretor.ui.views.parallexedtabs;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * The header of a screen with sticky tabs (the profile, the speaker page): the header lies over the pager's pages
 * and scrolls away with the shown page's content until only the tab strip shows. It is the pages'
 * {@link StickyScrollListener}; the screen hands it the pager's adapter once it has one.
 */
public class StickyHeader implements StickyScrollListener {

	private final View mHeader;
	private final TabLayout mTabLayout;
	private final ViewPager mViewPager;
	private StickyPagerAdapter mPagerAdapter;
	/**
	 * Set while syncHiddenPages scrolls pages that are not shown, so their scroll reports do not
	 * move the header.
	 */
	private boolean mSyncingPages = false;

	private final ViewTreeObserver.OnGlobalLayoutListener mPageLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			padPagesBelowHeader();
		}
	};

	/**
	 * @param id the id of the user or item the screen shows, for tracking the pages opened
	 */
	public StickyHeader(View header, TabLayout tabLayout, ViewPager viewPager, final String id) {
		mHeader = header;
		mTabLayout = tabLayout;
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Runs at the start of a drag or settle, before the neighbouring page comes into
				// view.
				if (state != ViewPager.SCROLL_STATE_IDLE) {
					syncHiddenPages();
				}
			}

			@Override
			public void onPageSelected(int position) {
				alignHeaderWithPage(position);
				StickyFragmentHelper page = mPagerAdapter != null ? mPagerAdapter.getRegisteredStickyFragmentHelper(position) : null;
				if (page != null) {
					page.trackStickyTabFragment(id);
				}
			}
		});
		// Runs after every layout, since pages are created and sized at different times.
		mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(mPageLayoutListener);
	}

	/**
	 * Shows the pages in the pager, with their titles in the tab strip.
	 */
	public void setAdapter(StickyPagerAdapter pagerAdapter) {
		mPagerAdapter = pagerAdapter;
		mViewPager.setAdapter(pagerAdapter);
		mTabLayout.setupWithViewPager(mViewPager);
	}

	/**
	 * Stops following the pages, as the screen's view goes.
	 */
	public void destroy() {
		// Otherwise the tree observer keeps calling this header after the screen's view is gone.
		mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(mPageLayoutListener);
		mPagerAdapter = null;
	}

	@Override
	public void onScrollChanged(int scrollY) {
		if (mSyncingPages) {
			return;
		}
		// Example: header 600 px, tabs 100 px, so the minimum is -500. scrollY 200 gives -200;
		// scrollY 700 stops at -500 and the tab strip stays.
		mHeader.setTranslationY(Math.max(-scrollY, getMinHeaderTranslation()));
	}

	@Override
	public int getCurrentPageIndex() {
		return mViewPager.getCurrentItem();
	}

	/**
	 * The header can move up until only the tab strip shows.
	 */
	private int getMinHeaderTranslation() {
		return mTabLayout.getHeight() - mHeader.getHeight();
	}

	/**
	 * Before another page comes into view, scrolls it so its content lines up with the header.
	 */
	private void syncHiddenPages() {
		if (mPagerAdapter == null) {
			return;
		}
		float offset = mHeader.getTranslationY();
		int minTranslation = getMinHeaderTranslation();
		boolean headerCollapsed = offset <= minTranslation;
		mSyncingPages = true;
		for (int position = 0; position < mPagerAdapter.getCount(); position++) {
			StickyFragmentHelper page = mPagerAdapter.getRegisteredStickyFragmentHelper(position);
			if (position == mViewPager.getCurrentItem() || page == null) {
				continue;
			}
			// Example with the header collapsed at -500: a hidden page scrolled 300 px is lined
			// up, one scrolled 800 px stays. A list page (null scroll view) is always given the
			// offset.
			ObservableScrollView scrollView = page.getScrollView();
			// a page scrolled further than the header can go keeps its position
			if (!headerCollapsed || scrollView == null || scrollView.getScrollY() < -minTranslation) {
				page.syncScroll(offset);
			}
		}
		mSyncingPages = false;
	}

	private void alignHeaderWithPage(int position) {
		StickyFragmentHelper page = mPagerAdapter != null ? mPagerAdapter.getRegisteredStickyFragmentHelper(position) : null;
		if (page != null && page.getScrollView() != null) {
			// The header follows the newly selected page, clamped the same way. List pages leave
			// it where it is.
			mHeader.setTranslationY(Math.max(-page.getScrollView().getScrollY(), getMinHeaderTranslation()));
		}
	}

	/**
	 * The header lies over the pages: each scrolling page's content starts below it, and is at least as tall as the
	 * pager less the tab strip, so the header can always scroll away. A page that scrolls a list (the profile's
	 * Activity tab) has a header of its own that does the same.
	 */
	private void padPagesBelowHeader() {
		// The height is 0 before the header is laid out, and padding by 0 would put content under
		// the header.
		if (mPagerAdapter == null || mHeader.getHeight() == 0) {
			return;
		}
		int headerHeight = mHeader.getHeight();
		int minContentHeight = mViewPager.getHeight() - mTabLayout.getHeight();
		for (int position = 0; position < mPagerAdapter.getCount(); position++) {
			StickyFragmentHelper page = mPagerAdapter.getRegisteredStickyFragmentHelper(position);
			ObservableScrollView scrollView = page != null ? page.getScrollView() : null;
			if (scrollView == null) {
				continue;
			}
			// setPadding requests a new layout, which calls this listener again. Changing only on
			// a difference stops a layout loop.
			if (scrollView.getPaddingTop() != headerHeight) {
				// Lets the content scroll up into the padding under the header instead of being
				// cut off at it.
				scrollView.setClipToPadding(false);
				scrollView.setPadding(scrollView.getPaddingLeft(), headerHeight, scrollView.getPaddingRight(), scrollView.getPaddingBottom());
			}
			View content = scrollView.getChildAt(0);
			if (content != null && content.getMinimumHeight() != minContentHeight) {
				content.setMinimumHeight(minContentHeight);
			}
		}
	}
}
