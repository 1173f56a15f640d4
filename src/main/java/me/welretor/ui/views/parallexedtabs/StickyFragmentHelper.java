package me.welretor.ui.views.parallexedtabs;

/**
 * Implemented by the pages of a sticky-tab pager (see {@link StickyPagerAdapter}).
 */
public interface StickyFragmentHelper {

	/**
	 * Sets the listener the page reports its scroll position to.
	 */
	void setFragmentScrollListener(StickyScrollListener scrollListener);

	/**
	 * @return the page's scrolling view, or null when the page scrolls another kind of view (a list)
	 */
	ObservableScrollView getScrollView();

	/**
	 * Scrolls the page so its content lines up with the header of the hosting screen.
	 *
	 * @param offset the header's vertical offset: 0 when it is fully shown, negative as it scrolls away
	 */
	void syncScroll(float offset);

	/**
	 * Tracks that the user opened this page.
	 *
	 * @param id the id of the user or item the screen shows
	 */
	void trackStickyTabFragment(String id);
}
