/*
 * Shows the profile's networking tab: a following card, a followers card and a no-followers card.
 * The view model arrives as a serializable "ARGS" argument at creation and can be replaced later
 * through updateData. Both onCreateView and updateData run init to push the lists into the cards.
 * The sticky scroll listener may arrive before or after the view exists, so it is stored and
 * applied in both places.
 */
package me.welretor.ui.user.profilev2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.ui.cards.ConnectionCard;
import me.welretor.ui.cards.NoFollowersCard;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

public class ProfileV2NetworkingFragment extends BaseProfileV2Fragment {

	@InjectView(R.id.profile_v2_networking_scrollview)
	ObservableScrollView mObservableScrollView;
	@InjectView(R.id.profile_following_card)
	ConnectionCard mFollowingCard;
	@InjectView(R.id.profile_followers_card)
	ConnectionCard mFollowersCard;
	@InjectView(R.id.profile_no_followers_card)
	NoFollowersCard mNoFollowersCard;

	private ProfileV2ViewModel mProfileV2ViewModel;

	/**
	 * Kept so that a listener set before onCreateView is still attached once the scroll view is
	 * injected.
	 */
	private StickyScrollListener mScrollListener;

	public static ProfileV2NetworkingFragment createInstance(ProfileV2ViewModel profileV2ViewModel) {
		ProfileV2NetworkingFragment profileNetworkingFragment = new ProfileV2NetworkingFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ARGS", profileV2ViewModel);
		profileNetworkingFragment.setArguments(bundle);
		return profileNetworkingFragment;
	}

	@Override
	public void updateData(ProfileV2ViewModel profileV2ViewModel) {
		mProfileV2ViewModel = profileV2ViewModel;
		// init reads the injected card views, so this relies on onCreateView having already run.
		init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the model that createInstance stored under "ARGS"; arguments are kept when the
		// fragment is recreated, so this also works after a restore.
		mProfileV2ViewModel = ((ProfileV2ViewModel) getArguments().getSerializable("ARGS"));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_v2_networking, container, false);
		ButterKnife.inject(this, view);

		// Applies a listener that setFragmentScrollListener stored before the view existed.
		mObservableScrollView.setScrollListener(mScrollListener);
		init();
		return view;
	}

	@Override
	public void setFragmentScrollListener(StickyScrollListener scrollListener) {
		mScrollListener = scrollListener;
		// Before onCreateView the scroll view is null, so the listener is only stored and attached
		// later.
		if (getScrollView() != null) {
			getScrollView().setScrollListener(mScrollListener);
		}
	}

	@Override
	public ObservableScrollView getScrollView() {
		return mObservableScrollView;
	}

	@Override
	public void trackStickyTabFragment(String userId) {
		MetricBuilder.create().setMetricType("action").setIdentifier("profileNetworkButton").
				addMetadata("UserId", userId).addMetadata("View", "profile").track();
		MetricBuilder.create().setMetricType("view").
				addMetadata("UserId", userId).setIdentifier("network").track();
	}

	private void init() {
		initFollowingCard(mProfileV2ViewModel.following);
		initFollowersCard(mProfileV2ViewModel.followers);
		// The no-followers card is hidden when either list has entries, or when both are empty and
		// the profile is not the current user's. For example, another user with no connections
		// hides it, while your own empty profile leaves its layout visibility as it is.
		if (!(mProfileV2ViewModel.following.isEmpty() && mProfileV2ViewModel.followers.isEmpty())) {
			mNoFollowersCard.setVisibility(View.GONE);
		} else if (!Utils.isCurrentUser(mProfileV2ViewModel.userId, getActivity())) {
			mNoFollowersCard.setVisibility(View.GONE);
		}
	}

	private void initFollowingCard(List<User> following) {
		// Both cards get the same "profile" tag and user id and differ only in the list and the
		// number: 0 here for following, 1 below for followers.
		mFollowingCard.setup(following, "profile", 0, mProfileV2ViewModel.userId);
	}

	private void initFollowersCard(List<User> followers) {
		mFollowersCard.setup(followers, "profile", 1, mProfileV2ViewModel.userId);
	}
}
