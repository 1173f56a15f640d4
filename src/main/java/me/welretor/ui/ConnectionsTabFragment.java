/*
 * createInstance packs a user id and a tab index into the arguments, and onCreate reads them back
 * with fallbacks. onViewCreated shows the tabs and moves the pager to the chosen one. The tab
 * overrides map positions 0 and 1 to the following and followed-by lists of that user.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.itemlists.ConnectionsListFragmnet;

import org.apache.commons.lang3.StringUtils;

/**
 * The connections of a user (argument "ARGS" is the user id, the current user's when missing) in two tabs:
 * the users they follow and the users following them, each a {@link ConnectionsListFragmnet}. Argument "index"
 * picks the tab shown first.
 */
public class ConnectionsTabFragment extends BaseTabsFragment {

    public static final String INDEX = "index";
    /**
     * Pager positions. createTabFragment and getTabTitle treat every position other than
     * TAB_FOLLOWERS as the following tab.
     */
    public static final int TAB_FOLLOWING = 0;
    public static final int TAB_FOLLOWERS = 1;

    private String mUserId;
    private int mInitialTab;

    public static ConnectionsTabFragment createInstance(String userId, int index) {
        ConnectionsTabFragment fragment = new ConnectionsTabFragment();
        Bundle args = new Bundle();
        args.putString(ARGS, userId);
        args.putInt(INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments act as an empty bundle, so the id falls back to the current user and
        // the tab to TAB_FOLLOWING.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mUserId = args.getString(ARGS);
        // isBlank catches null, empty and whitespace-only ids alike.
        if (StringUtils.isBlank(mUserId)) {
            mUserId = StateManager.getUserId(getActivity());
        }
        mInitialTab = args.getInt(INDEX, TAB_FOLLOWING);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTabs();
        // This runs only on first creation, so after a restore the pager keeps the tab the user
        // was on. An out-of-range index such as 5 is ignored and tab 0 stays. The jump is made
        // without the scroll animation.
        if (savedInstanceState == null && mInitialTab >= 0 && mInitialTab < getTabCount()) {
            ((ViewPager) view.findViewById(R.id.base_tabs_pager)).setCurrentItem(mInitialTab, false);
        }
    }

    @Override
    protected int getTabCount() {
        return 2;
    }

    @Override
    protected Fragment createTabFragment(int position) {
        // Each tab's list receives this user's connection URI as a string under ARGS.
        String uri = position == TAB_FOLLOWERS ? UserTable.buildUserFollowedByUri(mUserId).toString()
                : UserTable.buildUserFollowingUri(mUserId).toString();
        ConnectionsListFragmnet fragment = new ConnectionsListFragmnet();
        Bundle args = new Bundle();
        args.putString(ARGS, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected CharSequence getTabTitle(int position) {
        return getString(position == TAB_FOLLOWERS ? R.string.connections_tab_followers : R.string.connections_tab_following);
    }
}
