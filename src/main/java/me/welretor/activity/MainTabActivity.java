package me.welretor.activity;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import me.welretor.ChannelStateManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.MicroApps;
import me.welretor.bottombar.TabConfig;
import me.welretor.bottombar.ToolBar;
import me.welretor.events.NewMessageEvent;
import me.welretor.events.NotificationCountUpdateEvent;
import me.welretor.image.Utils;
import me.welretor.model.Grid;
import me.welretor.model.User;
import me.welretor.notifications.NotificationsManager;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.ItemRouterFragment;
import me.welretor.ui.ListRouterFragment;
import me.welretor.ui.MicroApp;
import me.welretor.ui.MicroAppErrorFragment;
import me.welretor.ui.moremenu.MoreMenuFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.views.CircularPersonView;
import me.welretor.views.microappnavigation.TabConfigBuilder;

import org.apache.commons.lang3.StringUtils;

/**
 * The app's main screen, shown after sign-in: a toolbar, a content pane where the fragment of a micro app is
 * shown, and a bottom bar of five tabs built from the event's grid (activity feed, notifications, two
 * configured micro apps and More, whose menu lists the rest of the grid). Selecting a tab starts its micro
 * app ({@link TabConfigBuilder#startMicroApp}). The tabs of the notifications and messages micro apps show
 * badges (unread notifications, new messages); those in the More menu badge the More tab.
 * <p/>
 * {@link TabFragmentActivity} extends it to show one micro app or screen on its own, without a bottom bar.
 */
public class MainTabActivity extends BaseFragmentActivity {

    private static final String TAG = LogUtils.getTag(MainTabActivity.class);

    /** Tag of the fragment in the content pane. */
    public static final String MAIN_FRAGMENT = "MAIN_FRAGMENT";

    private static final int PERSON_VIEW_SIZE_DP = 32;
    private static final int PERSON_VIEW_MARGIN_DP = 8;

    /** How the activity shows micro apps: as bottom bar tabs (main screen) or one at a time (opened from the More menu). */
    public enum MODE {
        BOTTOM_BAR, MORE_MENU
    }

    /**
     * Subclasses may set MORE_MENU. The back stack is only used in BOTTOM_BAR.
     */
    protected MODE mMode = MODE.BOTTOM_BAR;
    protected String mCurrentToolbarTitle;
    protected int mCurrentTitleRes;

    private View mAppBar;
    private TabLayout mTabLayout;
    private ToolBar mBottomBar;
    private List<Grid> mGridList;
    private TabConfigBuilder mTabConfigBuilder;
    private List<TabConfig> mTabConfigs;
    private CircularPersonView mPersonView;
    private NotificationsManager mNotificationsManager;

    // badge counts of the More menu's entries, by url; handed to the More menu when it is shown
    private final List<TabConfig> mMoreMenuBadges = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mToolbar == null) {
            // no signed-in user: BaseFragmentActivity has logged out instead of showing the screen
            return;
        }

        mAppBar = findViewById(R.id.app_bar);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (mTabLayout != null) {
            // the tab strip shows only while a screen (session details) has put its tabs in it
            mTabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // This runs on every layout pass. Visibility is set only when it changes,
                    // since each setVisibility requests another layout.
                    int visibility = mTabLayout.getTabCount() > 0 ? View.VISIBLE : View.GONE;
                    if (mTabLayout.getVisibility() != visibility) {
                        mTabLayout.setVisibility(visibility);
                    }
                }
            });
        }

        setupBottomBar();

        // The error screen shows only when the layout has a bottom bar but the configuration gave
        // no tabs. A layout without a bottom bar shows neither.
        if (isBottomBarSetUp()) {
            mNotificationsManager = new NotificationsManager(this);
            showPersonView();
            // When the activity is recreated, the fragment manager restores the shown fragment, so
            // the first tab is not selected again.
            if (savedInstanceState == null) {
                // the first tab: the activity feed
                mBottomBar.selectTabAtPosition(0);
            }
        } else if (mBottomBar != null) {
            // the event's configuration gives no tabs
            showFragment(new MicroAppErrorFragment());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!StateManager.isLoggedIn(this) || StateManager.getUser(this) == null) {
            // signed out on a screen above (settings): as onCreate, back to the sign-in screens
            Utils.logout(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering twice throws, so this is checked first. Sticky registration delivers the
        // last count posted while the activity was paused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        if (isBottomBarSetUp()) {
            // The counts are read again on every resume.
            mNotificationsManager.getNotificationCount();
            updateMessagesBadge();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.main_tab_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // kept for updateRefreshStatus, which turns the fragments' refresh item into a spinner
        mOptionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // A router passes the back button on to the screen it picked.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ListRouterFragment) {
            fragment = ((ListRouterFragment) fragment).getFragment();
        } else if (fragment instanceof ItemRouterFragment) {
            fragment = ((ItemRouterFragment) fragment).getFragment();
        }
        // A fragment that handles back itself (returns true) stops the activity from going back.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackButtonPressed(KeyEvent.KEYCODE_BACK)) {
            return;
        }
        super.onBackPressed();
    }

    // ---- content pane

    /** Creates the fragment the activity shows first; none here, the bottom bar's first tab is shown. */
    protected Fragment onCreatePane() {
        return null;
    }

    /**
     * Shows the fragment in the content pane. The root screen of a tab replaces whatever is shown; on the main
     * screen, a screen opened from within a tab (the More menu's search) goes back to it with the back button.
     */
    public void showFragment(Fragment fragment) {
        // Nothing is shown when the layout has no content pane.
        if (fragment == null || findViewById(R.id.root_container) == null) {
            return;
        }
        // The badges are handed over before the menu is shown, so it starts with the current
        // counts.
        if (fragment instanceof MoreMenuFragment) {
            ((MoreMenuFragment) fragment).setBadgeListTab(mMoreMenuBadges);
        }
        if (mTabLayout != null) {
            // A previous screen's tabs are removed. The layout listener then hides the strip
            // unless the new screen adds its own.
            mTabLayout.removeAllTabs();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentByTag(MAIN_FRAGMENT);
        boolean tabRoot = fragment.getArguments() != null && fragment.getArguments().getBoolean(MicroApp.ON_TAB_BAR);
        if (tabRoot && fragmentManager.getBackStackEntryCount() > 0) {
            // A tab's root clears the whole back stack, so a tab always starts fresh.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.root_container, fragment, MAIN_FRAGMENT);
        // a router hands over to the screen it picked, so it isn't gone back to
        if (mMode == MODE.BOTTOM_BAR && !tabRoot && current != null && current != fragment
                && !(current instanceof ListRouterFragment) && !(current instanceof ItemRouterFragment)) {
            transaction.addToBackStack(MAIN_FRAGMENT);
        }
        // Commits even after the state was saved. Such a change is not kept if the activity is
        // recreated.
        transaction.commitAllowingStateLoss();
    }

    /** The fragment in the content pane (a router, not the screen it picked). */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT);
    }

    public MODE getMode() {
        return mMode;
    }

    // ---- bottom bar

    /** Builds the bottom bar's tabs from the first grid entries of the event's configuration. */
    protected void setupBottomBar() {
        mBottomBar = (ToolBar) findViewById(R.id.bottom_bar);
        if (mBottomBar == null) {
            return;
        }
        mGridList = CloudConfigFileManager.getGridList(this);
        // With fewer than MIN_SIZE entries, no tab is built and mTabConfigs stays null, so
        // isBottomBarSetUp() is false.
        if (mGridList == null || mGridList.size() < TabConfigBuilder.MIN_SIZE) {
            DDLog.e(TAG, "The bottom bar needs " + TabConfigBuilder.MIN_SIZE + " grid entries; the configuration has "
                    + (mGridList == null ? 0 : mGridList.size()));
            mBottomBar.setVisibility(View.GONE);
            return;
        }

        mTabConfigBuilder = new TabConfigBuilder(mGridList, this, MODE.BOTTOM_BAR);
        mTabConfigs = mTabConfigBuilder.build();
        mBottomBar.setIconColor(UIUtils.getPrimaryColor(this));
        mBottomBar.addTabs(mTabConfigs);
        mBottomBar.setVisibility(View.VISIBLE);
    }

    private boolean isBottomBarSetUp() {
        // mTabConfigs is set only once the bar was built, so every badge and visibility call is
        // skipped until then.
        return mBottomBar != null && mTabConfigs != null;
    }

    public void changeBottomBarVisibility(boolean visible) {
        if (isBottomBarSetUp()) {
            mBottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void hideBottomBar(boolean hide) {
        if (isBottomBarSetUp()) {
            mBottomBar.hideBottomBar(hide);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(NotificationCountUpdateEvent event) {
        if (isBottomBarSetUp()) {
            updateBadge(Grid.getNotificationMicroAppGridObject(mGridList), event.getCount());
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(NewMessageEvent event) {
        updateMessagesBadge();
    }

    private void updateMessagesBadge() {
        if (isBottomBarSetUp()) {
            // Messages show only a dot, never a number.
            int count = ChannelStateManager.hasNewMessage(this) ? TabConfig.CIRCLE_BADGE_COUNT : 0;
            updateBadge(Grid.getDirectMessagingMicroAppGridObject(mGridList), count);
        }
    }

    /**
     * Shows the badge count (or a dot, {@link TabConfig#CIRCLE_BADGE_COUNT}; 0 hides it) on the grid entry's tab,
     * or on its More menu entry and then a dot on the More tab.
     */
    private void updateBadge(Grid grid, int count) {
        // Tabs and menu entries are matched by android url, so an entry without one never gets a
        // badge.
        if (grid == null || StringUtils.isBlank(grid.getAndroidUrl())) {
            return;
        }
        TabConfig tab = findTab(grid.getAndroidUrl());
        if (tab != null) {
            tab.setBadgeCount(count);
            mBottomBar.showBadge(tab);
            return;
        }

        TabConfig menuBadge = new TabConfig(grid.getAndroidUrl());
        menuBadge.setBadgeCount(count);
        // The old entry is removed before adding, so the list keeps only the latest count for that
        // url.
        mMoreMenuBadges.remove(menuBadge);
        mMoreMenuBadges.add(menuBadge);
        Fragment current = getCurrentFragment();
        // The badge is updated at once only while the More menu's view exists. Otherwise the menu
        // gets the list from showFragment.
        if (current instanceof MoreMenuFragment && current.getView() != null) {
            ((MoreMenuFragment) current).showBadge(menuBadge);
        }

        MicroApp moreMenu = mTabConfigBuilder.getMicroApp(mTabConfigs, MicroApps.MORE_MENU);
        TabConfig moreTab = moreMenu == null || moreMenu.getGrid() == null ? null : findTab(moreMenu.getGrid().getAndroidUrl());
        if (moreTab != null) {
            // The More tab shows a dot while any menu entry has a non-zero count, and loses it
            // once all are 0.
            boolean anyBadge = false;
            for (TabConfig badge : mMoreMenuBadges) {
                anyBadge |= badge.getBadgeCount() != 0;
            }
            moreTab.setBadgeCount(anyBadge ? TabConfig.CIRCLE_BADGE_COUNT : 0);
            mBottomBar.showBadge(moreTab);
        }
    }

    private TabConfig findTab(String url) {
        for (TabConfig tab : mTabConfigs) {
            // A null url never matches a tab.
            if (url != null && url.equals(tab.getUrl())) {
                return tab;
            }
        }
        return null;
    }

    // ---- toolbar

    public Toolbar getMainToolbar() {
        return mToolbar;
    }

    public void setTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
        // The title is remembered even when neither an action bar nor a toolbar shows it.
        mCurrentToolbarTitle = title;
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        } else if (mToolbar != null) {
            mToolbar.setTitle(titleId);
        }
        mCurrentTitleRes = titleId;
    }

    public String getToolbarTitle() {
        CharSequence title = null;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            title = actionBar.getTitle();
        } else if (mToolbar != null) {
            title = mToolbar.getTitle();
        }
        // Never null; an empty string when there is no title.
        return title == null ? "" : title.toString();
    }

    public void setSubTitle(String text) {
        if (mToolbar != null) {
            mToolbar.setSubtitle(text);
        }
    }

    public void setSubTitle(@StringRes int resId) {
        if (mToolbar != null) {
            mToolbar.setSubtitle(resId);
        }
    }

    public void showTitle(boolean enabled) {
        setDisplayShowTitleEnabled(enabled);
    }

    public void showToolbar(boolean show) {
        if (show) {
            showFlockActionBar();
        } else {
            hideFlockActionBar();
        }
    }

    /** Elevation of the bar above the content (toolbar and tab strip), in pixels. */
    public void setAppBarElevation(int elevation) {
        // Falls back to the toolbar when the layout has no app bar.
        View appBar = mAppBar != null ? mAppBar : mToolbar;
        if (appBar != null) {
            ViewCompat.setElevation(appBar, elevation);
        }
    }

    /** The toolbar's own look: the event's colour. */
    public void restoreToolbar() {
        if (mToolbar != null) {
            setToolbarPrimaryColor();
        }
    }

    /** Back to the main screen's default toolbar: title, the signed-in user's picture, no views of a screen. */
    public void resetToolbar() {
        if (mToolbar == null) {
            return;
        }
        showPersonView();
        showTitle(true);
        setSubTitle((String) null);
        restoreToolbar();
    }

    /**
     * Takes the views a screen added to the toolbar (a spinner, a search box) away and shows the signed-in
     * user's picture, which opens their profile.
     */
    public void showPersonView() {
        if (mToolbar == null) {
            return;
        }
        // Removes a screen's views but keeps the person view, which is refreshed below.
        removeToolbarViews(true);

        User user = StateManager.getUser(this);
        if (user == null) {
            return;
        }
        // Created once and reused. It is added to the toolbar only while it has no parent, so it
        // is never added twice.
        if (mPersonView == null) {
            mPersonView = new CircularPersonView(this);
            int size = UIUtils.convertDPtoPX(PERSON_VIEW_SIZE_DP, this);
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL);
            params.rightMargin = UIUtils.convertDPtoPX(PERSON_VIEW_MARGIN_DP, this);
            mPersonView.setLayoutParams(params);
        }
        Fragment current = getCurrentFragment();
        String view = current instanceof BaseFragment ? ((BaseFragment) current).getViewTrackerConstant() : null;
        mPersonView.setUserData(user, CircularPersonView.TYPE_ATTENDEE, view);
        if (mPersonView.getParent() == null) {
            mToolbar.addView(mPersonView);
        }
    }

    /** Takes every view added to the toolbar away, the user's picture too. */
    public void removeToolbarViews() {
        removeToolbarViews(false);
    }

    /** Takes the views a screen added to the toolbar (a spinner, a search box) away. */
    public void removeCustomToolbarViews() {
        removeToolbarViews(true);
    }

    /*
     * The views added to the toolbar (spinners, search boxes, the person view) are view groups; the toolbar's
     * own title, navigation and logo views are not, and its menu is an ActionMenuView.
     */
    private void removeToolbarViews(boolean keepPersonView) {
        if (mToolbar == null) {
            return;
        }
        // Runs backwards so that removing a child doesn't shift the children still to visit.
        for (int i = mToolbar.getChildCount() - 1; i >= 0; i--) {
            View child = mToolbar.getChildAt(i);
            if (child instanceof ViewGroup && !(child instanceof ActionMenuView)
                    && !(keepPersonView && child == mPersonView)) {
                mToolbar.removeViewAt(i);
            }
        }
    }
}
