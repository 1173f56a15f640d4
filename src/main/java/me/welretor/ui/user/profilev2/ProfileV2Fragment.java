package me.welretor.ui.user.profilev2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.events.SocialNetworkStateUpdatedEvent;
import me.welretor.image.Utils;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.UserUpdateContentProviderTask;
import me.welretor.ui.util.UIUtils;
import me.welretor.ui.views.parallexedtabs.StickyHeader;

import org.apache.commons.lang3.StringUtils;

/**
 * The profile of a user (argument "ARGS" is the user's {@code UserTable.buildGetByUserId} uri): the
 * {@link ProfileHeroShotView} above three tabs, About, Activity and Networking ({@link ProfileV2PagerAdapter}).
 * The hero shot scrolls away with the tab's content and the tab strip sticks at the top. The data comes from
 * the local database ({@link ProfileV2Loader}, which reloads as it changes); the user is fetched from the
 * server as the profile opens, so a user not cached yet shows up too. A social account linked or unlinked
 * meanwhile, here or on another screen (LinkedIn's sign-in), shows on the own profile's social buttons.
 */
public class ProfileV2Fragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ProfileV2ViewModel>,
		CResultReceiver.Receiver {

	private static final int PROFILE_LOADER_ID = 142;
	/**
	 * The hero shot takes 65% of the screen height. Example: 1920 px gives 1248 px.
	 */
	private static final float HERO_SHOT_SCREEN_SHARE = .65f;
	private static final int TAB_STRIP_HEIGHT_DP = 48;

	private Context mContext;
	private Handler mHandler = new Handler();
	private String mUserId;
	private CResultReceiver mReceiver;
	private boolean mServerLookupFailed = false;
	private ProfileV2ViewModel mProfileV2ViewModel;

	private ProfileHeroShotView mHeroShotView;
	private ViewPager mViewPager;
	private View mProgress;
	private ProfileV2PagerAdapter mPagerAdapter;
	private StickyHeader mStickyHeader;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userUri = getArguments() != null ? getArguments().getString(ARGS) : null;
		// The user id is the uri's last path segment. Example: a uri ending in "/42" gives "42".
		mUserId = StringUtils.isNotBlank(userUri) ? Uri.parse(userUri).getLastPathSegment() : null;
		// The Handler binds to the main looper because onCreate runs on the main thread, so
		// onReceiveResult runs there too.
		mReceiver = new CResultReceiver(new Handler());
		mReceiver.setReceiver(this);
		// Registered for the fragment's whole life and unregistered in onDestroy, so events also
		// arrive while the view is gone.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_v2_fragment, container, false);
		mHeroShotView = (ProfileHeroShotView) view.findViewById(R.id.profile_v2_hero_shot);
		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.profile_v2_tabs);
		mViewPager = (ViewPager) view.findViewById(R.id.profile_v2_pager);
		mProgress = view.findViewById(R.id.profile_v2_progress);

		// the Activity tab's list reserves this much room for the header (ProfileV2ActivityFeedFragment)
		mHeroShotView.getLayoutParams().height = (int) (UIUtils.getScreenHeightInPx(mContext) * HERO_SHOT_SCREEN_SHARE);
		tabLayout.getLayoutParams().height = UIUtils.convertDPtoPX(TAB_STRIP_HEIGHT_DP, mContext);
		int primaryColor = UIUtils.getPrimaryColor(mContext);
		tabLayout.setTabTextColors(primaryColor, primaryColor);
		UIUtils.setupTabSelectorColor(tabLayout, primaryColor);

		// Keeps every tab alive, so switching tabs never destroys a page or its sticky helper.
		mViewPager.setOffscreenPageLimit(ProfileV2PagerAdapter.PROFILE_TAB_COUNT - 1);
		mStickyHeader = new StickyHeader(view.findViewById(R.id.profile_v2_header), tabLayout, mViewPager, mUserId);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (StringUtils.isBlank(mUserId)) {
			Toast.makeText(mContext, R.string.profile_user_not_found, Toast.LENGTH_SHORT).show();
			return;
		}
		getLoaderManager().initLoader(PROFILE_LOADER_ID, null, this);
		// Both run at once. The loader shows a cached user while the server is being asked.
		ServerApi.getUserById(mUserId, mReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause, so the receiver is registered only while the fragment is resumed.
		mHeroShotView.registerNetworkStateReceiver();
	}

	@Override
	public void onPause() {
		mHeroShotView.unRegisterNetworkStateReceiver();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		mStickyHeader.destroy();
		mHandler.removeCallbacksAndMessages(null);
		mHeroShotView.unRegisterFBCallback();
		mPagerAdapter = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Cleared so that a late server answer no longer reaches this fragment.
		mReceiver.clearReceiver();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mHeroShotView != null) {
			// Null before onCreateView. In that case the result is not forwarded.
			mHeroShotView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public Loader<ProfileV2ViewModel> onCreateLoader(int id, Bundle args) {
		return new ProfileV2Loader(mContext, mUserId);
	}

	@Override
	public void onLoadFinished(Loader<ProfileV2ViewModel> loader, final ProfileV2ViewModel data) {
		// Kept even when it is null or NOT_FOUND, because showNotFound decides on this field.
		mProfileV2ViewModel = data;
		if (data == null || data.status == ProfileV2ViewModel.NOT_FOUND) {
			// not cached yet: the user fetched from the server reloads the loader
			showNotFound();
			return;
		}
		// the tabs are child fragments: they can't be added while the loader delivers
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded() && mViewPager != null) {
					showProfile(data);
				}
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<ProfileV2ViewModel> loader) {
	}

	/**
	 * The answer to the request for the user ({@link ServerApi#getUserById(String, android.os.ResultReceiver)}).
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Only an error is handled here. A successful answer reaches the screen through the
		// loader.
		if (resultCode == EventDataNetworkRequestCallBack.STATUS_ERROR) {
			mServerLookupFailed = true;
			showNotFound();
		}
	}

	/**
	 * The user as the server has it after a social account was linked or unlinked ({@code BaseSocialProvider}),
	 * also on another screen (LinkedIn's sign-in): stored locally, where the loader picks it up.
	 */
	public void onEventMainThread(SocialNetworkStateUpdatedEvent event) {
		// Only the signed-in user's own profile stores the update. Any other user's profile
		// ignores it.
		if (event.getUser() != null && Utils.isCurrentUser(mUserId, mContext)) {
			new UserUpdateContentProviderTask(mContext).execute(event.getUser());
		}
	}

	private void showProfile(ProfileV2ViewModel data) {
		mProgress.setVisibility(View.GONE);
		mHeroShotView.setUser(data.user);
		// A title passed in the arguments takes precedence over the user's name.
		if (getArguments() == null || StringUtils.isBlank(getArguments().getString(TITLE_KEY))) {
			setFlockActionBarTitle(data.user.getName());
		}
		if (mPagerAdapter == null) {
			mPagerAdapter = new ProfileV2PagerAdapter(getChildFragmentManager(), mStickyHeader, mContext, data);
			mStickyHeader.setAdapter(mPagerAdapter);
		} else {
			// Later loads update the existing tabs instead of building a new adapter.
			mPagerAdapter.updateData(data);
		}
	}

	/**
	 * While the user is neither cached nor fetched, shows progress; once the server couldn't give it either,
	 * says so.
	 */
	private void showNotFound() {
		// A user already shown is never replaced by the not-found state. Example: a server error
		// arrives after the cache has delivered.
		if (mProfileV2ViewModel != null && mProfileV2ViewModel.status != ProfileV2ViewModel.NOT_FOUND) {
			return;
		}
		// The toast needs both conditions: the server failed and the loader has reported
		// NOT_FOUND. Until then only the progress shows.
		if (mServerLookupFailed && mProfileV2ViewModel != null) {
			mProgress.setVisibility(View.GONE);
			Toast.makeText(mContext, R.string.profile_user_not_found, Toast.LENGTH_SHORT).show();
		} else if (mProgress != null) {
			mProgress.setVisibility(View.VISIBLE);
		}
	}
}
