package me.welretor.ui.views.parallexedtabs;

/**
 * Implemented for a screen whose header scrolls away above sticky tabs (the profile, the speaker page; see
 * {@link StickyHeader}): the pages of its pager report how far their content is scrolled, so the header moves along.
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
