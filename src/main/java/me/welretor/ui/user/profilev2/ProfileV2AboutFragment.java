/*
 * Shows the about tab of a profile: a bio card, an interests card and an achievements card inside
 * a scroll view. It reads its data from a serializable view model passed in the arguments.
 * createInstance stores the model and onCreate reads it back. onCreateView binds the views and
 * then fills them through init. updateData swaps in a new model and fills the same views again. A
 * sticky scroll listener can arrive before or after the view exists, and both orders end with it
 * attached to the scroll view.
 */
package me.welretor.ui.user.profilev2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.model.Badge;
import me.welretor.model.User;
import me.welretor.model.UserGroup;
import me.welretor.ui.cards.AchievementsCard;
import me.welretor.ui.cards.CollapsableAboutWebCardView;
import me.welretor.ui.cards.InterestsCardView;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

public class ProfileV2AboutFragment extends BaseProfileV2Fragment {

    /**
     * Source of every card's content, either read from the arguments or replaced by updateData.
     */
    private ProfileV2ViewModel mProfileV2ViewModel;
    /**
     * Held here so onCreateView can attach it if it was set before the view existed.
     */
    private StickyScrollListener mScrollListener;
    public static final String PROFILE_VIEW_MODEL = "PROFILE_VIEW_MODEL";
    @InjectView(R.id.profile_about_collapsable_web_card) CollapsableAboutWebCardView mCollapsableAboutWebCardView;
    @InjectView(R.id.profile_interests_card) InterestsCardView mInterestsCard;
    @InjectView(R.id.profile_achievements_card) AchievementsCard mAchievementsCard;
    @InjectView(R.id.profile_v2_about_scrollview)
    ObservableScrollView mObservableScrollView;

    /**
     * The model is stored under "ARGS", the same key onCreate reads, so the two must stay in step.
     */
    public static ProfileV2AboutFragment createInstance(ProfileV2ViewModel profileV2ViewModel) {
        ProfileV2AboutFragment profileAboutFragment = new ProfileV2AboutFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS", profileV2ViewModel);
        profileAboutFragment.setArguments(bundle);
        return profileAboutFragment;
    }

    @Override
    public void updateData(ProfileV2ViewModel profileV2ViewModel) {
        // init dereferences the injected card views, so this relies on onCreateView having already
        // run.
        mProfileV2ViewModel = profileV2ViewModel;
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProfileV2ViewModel = (ProfileV2ViewModel) getArguments().getSerializable("ARGS");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.profile_v2_about, container, false);
        ButterKnife.inject(this, view);
        // The listener is null here unless setFragmentScrollListener was called earlier; a later
        // call attaches it directly instead.
        mObservableScrollView.setScrollListener(mScrollListener);
        init();
        return view;
    }

    @Override
    public void setFragmentScrollListener(StickyScrollListener scrollListener) {
        this.mScrollListener = scrollListener;
        // Before onCreateView the scroll view is not bound yet, so only the field is stored.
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
        // Logs two events, an action for the tab button and a view of the about page, both tagged
        // with the user id.
        MetricBuilder.create().setMetricType("action").setIdentifier("profileAboutButton").addMetadata("UserId", userId).addMetadata("View", "profile").track();
        MetricBuilder.create().setMetricType("view").setIdentifier("about").addMetadata("UserId", userId).track();
    }

    /**
     * All three cards read from the current model, so calling this again redraws everything from
     * the new data.
     */
    private void init() {
        initAboutCard(mProfileV2ViewModel.user);
        initAchievementsCard(mProfileV2ViewModel.allBadges, mProfileV2ViewModel.acquiredBadges);
        initInterestsCard(mProfileV2ViewModel.userGroupList);
    }

    private void initAboutCard(User user) {
        // A null, empty or whitespace-only bio hides the whole card, name and title included.
        if (StringUtils.isNotBlank(user.getBio())) {
            mCollapsableAboutWebCardView.setVisibility(View.VISIBLE);
            mCollapsableAboutWebCardView.setTitle(user.getName());
            mCollapsableAboutWebCardView.setSubTitle(user.getTitle());
            mCollapsableAboutWebCardView.setWebViewData(user.getBio());
        } else {
            mCollapsableAboutWebCardView.setVisibility(View.GONE);
        }
    }

    private void initInterestsCard(List<UserGroup> userGroupList) {
        mInterestsCard.setup(userGroupList, "profile");
    }

    private void initAchievementsCard(List<Badge> allBadges, List<Badge> acquiredBadge) {
        // A cloud setting switches badges off, and the card is hidden without looking at either
        // badge list.
        if (!CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance().getApplicationContext(), CloudConfigSetting.SHOW_USER_BADGES)) {
            mAchievementsCard.setVisibility(View.GONE);
        } else {
            // A missing acquired list is treated as empty, so every badge counts as not yet
            // earned.
            if (acquiredBadge == null) {
                acquiredBadge = new ArrayList<>();
            }
            // Leave only the badges the user has not acquired yet
            allBadges.removeAll(acquiredBadge);
            mAchievementsCard.setup(acquiredBadge, allBadges, mProfileV2ViewModel.userId, "profile");
        }
    }

}
