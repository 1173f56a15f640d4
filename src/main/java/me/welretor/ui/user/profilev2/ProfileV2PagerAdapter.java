/*
 * Creates the three profile tab fragments, About, Activity and Networking, for a sticky-header
 * view pager. Each tab gets the shared scroll listener when it is instantiated, and live tabs are
 * tracked by position through weak references. When a new view model arrives, updateData calls
 * notifyDataSetChanged, which makes the pager call getItemPosition on each tab. That hook pushes
 * the new model into every BaseProfileV2Fragment.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import me.welretor.R;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;
import me.welretor.ui.views.parallexedtabs.StickyPagerAdapter;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

/**
 * Pager Adapter for Profile tabs
 */
public class ProfileV2PagerAdapter extends StickyPagerAdapter {

	public static final int PROFILE_TAB_COUNT = 3;

	/**
	 * Weak references let destroyed fragments be collected. destroyItem removes entries, and a
	 * lookup can still yield null once a fragment has been collected.
	 */
	private SparseArray<WeakReference<StickyFragmentHelper>> mRegisteredFragment = new SparseArray<>();

	private Context mContext;
	private StickyScrollListener mScrollListener;
	private ProfileV2ViewModel mProfileV2ViewModel;

	public ProfileV2PagerAdapter(FragmentManager fm, StickyScrollListener listener, Context context, ProfileV2ViewModel profileV2ViewModel) {
		super(fm, listener);
		mScrollListener = listener;
		mContext = context;
		mProfileV2ViewModel = profileV2ViewModel;
	}

	public StickyFragmentHelper getRegisteredStickyFragmentHelper(int position) {
		return mRegisteredFragment.get(position) != null ? mRegisteredFragment.get(position).get() : null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		((StickyFragmentHelper) fragment).setFragmentScrollListener(mScrollListener);
		mRegisteredFragment.put(position, new WeakReference<>((StickyFragmentHelper) fragment));
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mRegisteredFragment.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * Gets the fragments of the pager.
	 *
	 * @param position the position of pager fragments
	 * @return a pager fragment
	 * @throws IllegalArgumentException if there are more then three tabs in the pager
	 */
	@Override
	protected Fragment getPagerFragment(int position) {
		Fragment fragment;
		switch (position) {
			case 0:
				fragment = ProfileV2AboutFragment.createInstance(mProfileV2ViewModel);
				break;
			case 1:
				// The activity tab receives only the user id, not the whole view model, so
				// getItemPosition is its only route to model updates.
				fragment = ProfileV2ActivityFeedFragment.newInstance(mProfileV2ViewModel.userId);
				break;
			case 2:
				fragment = ProfileV2NetworkingFragment.createInstance(mProfileV2ViewModel);
				break;
			default:
				throw new IllegalArgumentException("User profile Cannot have more then three " + "tabs");
		}
		return fragment;

	}

	/**
	 * @return the amount of tabs in the pager.
	 */
	@Override
	public int getCount() {
		return PROFILE_TAB_COUNT;
	}

	@Override
	public int getItemPosition(Object object) {
		// Used as the update hook: each existing BaseProfileV2Fragment receives the current model,
		// and the inherited position result is returned unchanged.
		if (object instanceof BaseProfileV2Fragment) {
			((BaseProfileV2Fragment) object).updateData(mProfileV2ViewModel);
		}
		return super.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title;
		switch (position) {
		case 0:
			title = mContext.getString(R.string.about);
			break;
		case 1:
			title = mContext.getString(R.string.activity);
			break;
		case 2:
			title = mContext.getString(R.string.Networking);
			break;
		default:
			// Positions outside 0 to 2 get an empty title, whereas getPagerFragment throws for
			// them.
			title = "";
		}
		return title;
	}

	void updateData(ProfileV2ViewModel profileV2ViewModel) {
		mProfileV2ViewModel = profileV2ViewModel;
		// Makes the pager call getItemPosition on each attached tab, which is how existing
		// fragments receive the new model.
		notifyDataSetChanged();
	}
}
