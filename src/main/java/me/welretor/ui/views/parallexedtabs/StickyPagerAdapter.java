package me.welretor.ui.views.parallexedtabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pager adapter of a screen with a header above sticky tabs. Each page it creates gets the screen's
 * {@link StickyScrollListener} when it is a {@link StickyFragmentHelper}. Sub-classes say which page
 * goes where ({@link #getPagerFragment(int)}), how many there are, their titles, and keep the pages they show
 * ({@link #getRegisteredStickyFragmentHelper(int)}).
 */
public abstract class StickyPagerAdapter extends FragmentStatePagerAdapter {

	private final StickyScrollListener mStickyScrollListener;

	public StickyPagerAdapter(FragmentManager fm, StickyScrollListener listener) {
		super(fm);
		mStickyScrollListener = listener;
	}

	/**
	 * @return a new page for the position
	 */
	protected abstract Fragment getPagerFragment(int position);

	/**
	 * @return the page shown at the position, or null when it isn't there (any more)
	 */
	public abstract StickyFragmentHelper getRegisteredStickyFragmentHelper(int position);

	@Override
	public Fragment getItem(int position) {
		// getItem runs only when the adapter creates a page. Pages the FragmentManager restores
		// from saved state are not made here and do not get the listener this way.
		Fragment fragment = getPagerFragment(position);
		// Pages that are not StickyFragmentHelper get no listener and never move the header.
		if (fragment instanceof StickyFragmentHelper) {
			((StickyFragmentHelper) fragment).setFragmentScrollListener(mStickyScrollListener);
		}
		return fragment;
	}
}
