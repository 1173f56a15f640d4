/*
 * Builds the more-menu entries from the cloud grid config when the fragment is created, keyed by
 * URL in insertion order, and shows them through MoreMenuAdapter in a vertical RecyclerView. Badge
 * counts come either through setBadgeListTab, applied when the view is created, or through
 * showBadge afterwards, which updates the map and refreshes the adapter. On resume it puts a
 * global search view into the host toolbar, and clicks on that view open GlobalSearchFragment. It
 * casts its host to MainTabActivity throughout.
 */
package me.welretor.ui.moremenu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.bottombar.TabConfig;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.GlobalSearchFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.GlobalSearchView;
import me.welretor.views.microappnavigation.TabConfigBuilder;

//sets adapter / config list for more menu fragment
public class MoreMenuFragment extends BaseFragment {

    private List<TabConfig> mBadgeListTabs;
    private RecyclerView recyclerView;
    private MoreMenuAdapter adapter;
    private GlobalSearchView mSearchView;

    //ordered map of tab url->tabconfig
    private Map<String, TabConfig> tabConfigMap = new LinkedHashMap<>();

    //tabs whose badge counts are applied when the menu view is created
    public void setBadgeListTab(List<TabConfig> tabconfigs) {
        // Read only in onCreateView, so a list set after the view exists has no effect until the
        // view is created again.
        mBadgeListTabs = tabconfigs;
    }

    //update adapter and notify changes
    public void showBadge(TabConfig badgeTabConfig) {
        // Needs the adapter from onCreateView; an unknown URL changes no count, but the list is
        // still rebuilt and refreshed.
        if (tabConfigMap.get(badgeTabConfig.getUrl()) != null) {
            tabConfigMap.get(badgeTabConfig.getUrl()).setBadgeCount(badgeTabConfig.getBadgeCount());
        }
        // A fresh list of the same TabConfig objects, so counts changed through the map show in
        // the adapter.
        adapter.setConfigList(new ArrayList<>(tabConfigMap.values()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainTabActivity activity = (MainTabActivity) getActivity();
        // The host must be a MainTabActivity for this cast.
        TabConfigBuilder tabConfigBuilder = new TabConfigBuilder(CloudConfigFileManager.getGridList(activity), activity, MainTabActivity.MODE.MORE_MENU);
        List<TabConfig> tabConfigs = tabConfigBuilder.build();

        // create a tabconfig map
        for (TabConfig tabConfig : tabConfigs) {
            tabConfigMap.put(tabConfig.getUrl(), tabConfig);
        }

        // Created once per fragment instance and added to the toolbar again on each resume.
        mSearchView = new GlobalSearchView(activity);
        setupSearch();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.more_menu_recyclerview, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Pending badge counts from setBadgeListTab are copied onto matching URLs; unknown URLs
        // are ignored.
        if (mBadgeListTabs != null && mBadgeListTabs.size() > 0) {
            // match up badge count to current tabconfig map
            for (TabConfig tabConfig : mBadgeListTabs) {
                if (tabConfigMap.get(tabConfig.getUrl()) != null) {
                    tabConfigMap.get(tabConfig.getUrl()).setBadgeCount(tabConfig.getBadgeCount());
                }
            }
        }

        adapter = new MoreMenuAdapter(new ArrayList<>(tabConfigMap.values()), getActivity());
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The view metric is sent each time the view is created.
        sendViewMetric();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainTabActivity activity = (MainTabActivity) getActivity();
        Toolbar mainToolbar = activity.getMainToolbar();
        activity.removeToolbarViews();
        // Runs on every resume, so the search view goes back into the toolbar each time; home and
        // title display are turned off so only the search view shows.
        mainToolbar.addView(mSearchView);
        setDisplayHomeAsUpEnabled(false);
        setDisplayShowHomeEnabled(false);
        setDisplayShowTitleEnabled(false);
    }

    protected void setupSearch(){
        // Not focusable in touch mode, so a tap goes to the click listener instead of focusing the
        // text input.
        mSearchView.getSearchInputView().setFocusableInTouchMode(false);
        mSearchView.setSearchIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the icon also makes the input visible; a tap on the text only opens the
                // search.
                showGlobalSearch();
                mSearchView.setInputVisible(true, false);
            }
        });

        mSearchView.setSearchTextViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGlobalSearch();
            }
        });
        mSearchView.setQueryHint(getActivity().getString(R.string.menu_search));
    }

    protected void showGlobalSearch(){
        final MainTabActivity activity = (MainTabActivity) getActivity();
        // The bottom bar is hidden before the search fragment is shown.
        activity.changeBottomBarVisibility(false);
        activity.showFragment(new GlobalSearchFragment());
    }

    private void sendViewMetric() {
        MetricBuilder.create("view", "moreButtonMenu").track();
    }

}
