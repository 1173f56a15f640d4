package me.welretor.ui.views.parallexedtabs;

/**
 * Implemented by a screen whose header scrolls away above sticky tabs (the profile, the speaker page): the
 * pages of its pager report how far their content is scrolled, so the screen can move the header along.
 */
public interface StickyScrollListener {

	/**
	 * @param scrollY how far the content of the visible page is scrolled from its top, in pixels
	 */
	void onScrollChanged(int scrollY);

	/**
	 * @return the position of the page the pager shows
	 */
	int getCurrentPageIndex();
}
