/*
 * Turns a list of Grid entries into TabConfig objects for the main tab activity and sends tab
 * selections to the matching MicroApp. The two modes split one grid list: BOTTOM_BAR takes up to
 * the first five entries, and any other mode takes the entries from index five onward. Each config
 * holds a listener that wraps one MicroApp, and selecting the tab calls startMicroApp. That method
 * records a metric, then starts an activity or swaps the shown fragment, and updates the
 * current-app fields that later calls read.
 */
package me.welretor.views.microappnavigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.MicroApps;
import me.welretor.bottombar.TabConfig;
import me.welretor.bottombar.TabConfigSelectedListener;
import me.welretor.image.Utils;
import me.welretor.model.Grid;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.ItemRouterFragment;
import me.welretor.ui.ListRouterFragment;
import me.welretor.ui.MicroApp;
import me.welretor.ui.moremenu.MoreMenuFragment;
import me.welretor.ui.util.MicroAppBuilder;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

public class TabConfigBuilder
{
	public static final String ARGS = "ARGS";

	/**
	 * Changes only in BOTTOM_BAR mode: it becomes true when the last start launched the app's own
	 * activity and false when it went through the fragment path.
	 */
	private boolean mHasStartedActivity;
	/**
	 * Serves both as the bottom bar's item limit and as the first index for the other mode, so
	 * with 8 grids the bottom bar gets indexes 0 to 4 and the other mode gets 5 to 7.
	 */
	public static final int MIN_SIZE = 5;

	/**
	 * Holds the last app passed to startMicroApp on any path except a reselect, whether or not it
	 * lives on the tab bar.
	 */
	private MicroApp currentMicroApp;
	/**
	 * Stays null until the first tab-bar fragment is shown, and apps started off the tab bar leave
	 * it unchanged.
	 */
	private MicroApp currentTabMicroApp;
	private List<Grid> mGridList;
	private MainTabActivity mContext;

	private MainTabActivity.MODE mMode;

	public TabConfigBuilder(List<Grid> gridList, MainTabActivity context, MainTabActivity.MODE mode)
	{
		mGridList = gridList;
		mContext = context;
		mMode = mode;
	}

	public boolean isHasStartedActivity()
	{
		return mHasStartedActivity;
	}

	public List<TabConfig> build()
	{
		List<TabConfig> tabConfigList = new ArrayList<TabConfig>();
		int size = mGridList.size();		

		if (mMode == MainTabActivity.MODE.BOTTOM_BAR)
		{
			// Math.min stops at the list's end when there are fewer than five grids.
			for (int i = 0; i < Math.min(MIN_SIZE, size); i++)
			{
				Grid grid = mGridList.get(i);
				tabConfigList.add(getTabConfig(grid));
			}
		}
		else
		{
			// With five or fewer grids this loop does not run, and an empty list is returned.
			for (int i = MIN_SIZE; i < size; i++)
			{
				Grid grid = mGridList.get(i);
				tabConfigList.add(getTabConfig(grid));
			}
		}
		return tabConfigList;
	}

	/**
	 * Returns the first config whose app's grid has the given micro app type, or null if none
	 * matches; the cast relies on every config having been made by getTabConfig.
	 */
	public MicroApp getMicroApp(List<TabConfig> configs, MicroApps type)
	{
		MicroApp microApp = null;

		for (TabConfig config : configs)
		{
			DDTabConfigSelectedListener listener = (DDTabConfigSelectedListener) config.getOnTabItemSelectedListener();
			Grid grid = listener.getMicroApp().getGrid();
			if (grid != null && type.equals(grid.getMicroAppType()))
			{
				microApp = listener.getMicroApp();
				break;
			}
		}
		return microApp;
	}

	public void startMicroApp(MicroApp microApp)
	{
		
		// Runs before currentTabMicroApp is replaced, so the metric can describe the tab the user
		// is leaving.
		trackButtonClickedMetric(currentTabMicroApp, microApp);
		
		if (microApp.isActivity())
		{
			if (mMode == MainTabActivity.MODE.BOTTOM_BAR)
				mHasStartedActivity = true;

			Intent intent = microApp.createActivityIntent(mContext);
			// The arguments the app builds are merged into the intent's extras before launch.
			Bundle args = microApp.createArguments();

			intent.putExtras(args);

			mContext.startActivity(intent);
		}
		else
		{
			if (mMode == MainTabActivity.MODE.BOTTOM_BAR)
				mHasStartedActivity = false;

			if (microApp.isOnTabBar())
			{
				if (currentTabMicroApp != null)
				{
					Fragment fragment = currentTabMicroApp.getFragment();
					// Selecting the app that is already current only notifies the shown fragment
					// and returns early, so the fragment is not recreated and neither current
					// field changes.
					if(currentMicroApp.equals(microApp))
					{
						if (fragment != null && fragment instanceof BaseFragment)
							((BaseFragment) fragment).onTabBarReClicked();

						return;
					}

					Class<?> currentClass = currentTabMicroApp.getMicroAppClass();
					Class<?> newClass = microApp.getMicroAppClass();

					// For a list router, check the child fragment instead.
					if (fragment instanceof ListRouterFragment)
						fragment = ((ListRouterFragment) fragment).getFragment();

					// Reset the toolbar if the "more" tab is being exited.
					if (MoreMenuFragment.class.equals(currentClass) && !MoreMenuFragment.class.equals(newClass))
						mContext.resetToolbar();

					// If exiting a fragment that specifies that the toolbar has
					// changed, then reset it.
					if (fragment instanceof BaseFragment && ((BaseFragment) fragment).changesToolbar())
						mContext.resetToolbar();
				}

				// The new fragment is shown before currentTabMicroApp is updated, so the toolbar
				// checks above always see the outgoing tab.
				Fragment fragment = microApp.createFragment(true);
				mContext.showFragment(fragment);

				currentTabMicroApp = microApp;
			}
			else
			{
				// Off-tab apps open inside TabFragmentActivity, and the current tab fragment stays
				// as it is.
				Intent intent = TabFragmentActivity.createIntent(mContext, microApp);
				mContext.startActivity(intent);
			}
		}

		// Reached on every path except the reselect return above.
		currentMicroApp = microApp;
	}	
	
	/**
	 * Sends an "action"/"menuItem" metric with the selected grid's URL and, when it can work one
	 * out, the view the selection came from. Nothing is tracked when the grid is missing or its
	 * URL is blank.
	 */
	private void trackButtonClickedMetric(MicroApp currentTabMicroApp, MicroApp selectedMicroApp)
	{
		Grid selectedGrid = selectedMicroApp.getGrid();		
		
		if(selectedGrid == null || StringUtils.isBlank(selectedGrid.getAndroidUrl()))
			return;
		
		String url = selectedGrid.getAndroidUrl();	
		
		// A URL ending in "targetedoffers" gets a slash added, so ".../targetedoffers" is sent as
		// ".../targetedoffers/".
		if(StringUtils.isNotEmpty(url) && url.endsWith("targetedoffers"))
		{
			StringBuilder builder = new StringBuilder(url);
			builder.append("/");
			url = builder.toString();
		}

		MetricBuilder builder = MetricBuilder.create("action", "menuItem")
				.addMetadata("Url", url);

		if(selectedMicroApp.isOnTabBar())
		{
			// For tab apps the view name comes from the current tab fragment: the more menu gets a
			// fixed name, and routers are unwrapped to their BaseFragment child.
			if(currentTabMicroApp != null &&	currentTabMicroApp.getFragment() != null)
			{
				String view = null;
				
				Fragment fragment = currentTabMicroApp.getFragment();			
				if(fragment instanceof MoreMenuFragment)
				{
					view = "moreButtonMenu";
				}
				else if( fragment instanceof ListRouterFragment	&& ((ListRouterFragment) fragment).getFragment() instanceof BaseFragment)				
				{						
					view = ((BaseFragment) ((ListRouterFragment)fragment).getFragment()).getViewTrackerConstant();
				}
				else if( fragment instanceof ItemRouterFragment	&& ((ItemRouterFragment) fragment).getFragment() instanceof BaseFragment)				
				{						
					view = ((BaseFragment) ((ItemRouterFragment)fragment).getFragment()).getViewTrackerConstant();
				}
				else if(fragment instanceof BaseFragment)
				{					
					view = ((BaseFragment) currentTabMicroApp.getFragment()).getViewTrackerConstant();										
				}
				
				if(view != null)
					builder.addMetadata("View", view);
			}
			else if(currentTabMicroApp == null && url.equals("dd://activityfeed/"))
			{
				builder.addMetadata("View", "activities");
			}
		}
		else
		{
			// Apps that are not on the tab bar are always reported as coming from the more-button
			// menu.
			builder.addMetadata("View", "moreButtonMenu");
		}
		
		builder.track();

	}

	private TabConfig getTabConfig(Grid grid)
	{
		MicroApp microApp = MicroAppBuilder.createMicroApp(mContext, grid);

		// The mode fixes onTabBar, and that flag later picks the branch startMicroApp takes.
		if (mMode == MainTabActivity.MODE.BOTTOM_BAR)
			microApp.setOnTabBar(true);
		else
			microApp.setOnTabBar(false);

		String tabTitle = Utils.getLocalizeString(mContext, grid.getTitle());
		TabConfig tabConfig = null;

		// Icon choice works in order: first a named grid icon whose file exists, loaded from its
		// local file path or with no image if no local name is returned; then a non-zero icon
		// resource; otherwise no image.
		if (StringUtils.isNotBlank(grid.getIcon()) && CloudConfigFileManager.imageFileExists(grid.getIcon(), mContext, CloudConfigFileManager.ImageType.GRID))
		{
			String localFile = CloudConfigFileManager.getImageNameToLoad(mContext, CloudConfigFileManager.ImageType.GRID, grid.getIcon());
			if (localFile != null)
			{
				String imagePath = "file://" + mContext.getFileStreamPath(localFile).getAbsolutePath();
				tabConfig = new TabConfig(imagePath, tabTitle, grid.getAndroidUrl(), grid.getIconType(), new DDTabConfigSelectedListener(microApp));
			}
			else
			{
				tabConfig = new TabConfig(null, tabTitle, grid.getAndroidUrl(), grid.getIconType(), new DDTabConfigSelectedListener(microApp));
			}
		}
		else if(grid.getIconResource() != 0)
		{
			tabConfig = new TabConfig(grid.getIconResource(), tabTitle, grid.getAndroidUrl(), new DDTabConfigSelectedListener(microApp));
		}
		else
		{
			tabConfig = new TabConfig(null, tabTitle, grid.getAndroidUrl(), grid.getIconType(), new DDTabConfigSelectedListener(microApp));
		}
		return tabConfig;
	}

	/**
	 * As a non-static inner class, each listener calls the enclosing builder's startMicroApp, so
	 * every tab shares the same current-app state.
	 */
	private class DDTabConfigSelectedListener implements TabConfigSelectedListener
	{
		private MicroApp microApp;

		public DDTabConfigSelectedListener(MicroApp microApp)
		{
			this.microApp = microApp;
		}

		public MicroApp getMicroApp()
		{
			return microApp;
		}

		@Override
		public void OnTabSelected()
		{
			startMicroApp(microApp);
		}
	}

}
