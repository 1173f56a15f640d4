package me.welretor.ui.user.profilev2;

import android.support.v4.app.Fragment;

import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;

public abstract class BaseProfileV2Fragment extends Fragment implements StickyFragmentHelper {

	/**
	 * Provides a way for this fragment to update itself with the latest data
	 *
	 * @param model POJO containing data about the User that this fragment needs to successfully
	 *              update
	 */
	public abstract void updateData(ProfileV2ViewModel model);
	
	@Override
	public void syncScroll(float scroll) {
		if (getScrollView() != null) {
			// The scroll value is negated before it is used as the vertical position, and any
			// fraction is truncated. For example, a scroll of -120.7 scrolls to y 120. Without a
			// scroll view this does nothing.
			getScrollView().scrollTo(0, (int) -scroll);
		}
	}

}
