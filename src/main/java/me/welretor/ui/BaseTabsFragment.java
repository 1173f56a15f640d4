package me.welretor.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * Base of the screens that show their content as tabs: a tab strip above a {@link ViewPager} whose pages are
 * child fragments. Sub-classes give the pages and call {@link #showTabs()} once they know them.
 * <p/>
 * The pages are kept by a {@link FragmentPagerAdapter} in the child fragment manager under the tag
 * {@link #makeFragmentName(int)}, so that a sync result can be handed to the visible page
 * ({@code ReceiverImpl}, {@code AbstractListView}).
 */
public abstract class BaseTabsFragment extends BaseFragment {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * The tag of the page at the given position in the child fragment manager of a tabs fragment.
     * It is the tag {@link FragmentPagerAdapter} gives a page of the pager with the id
     * {@code R.id.base_tabs_pager}, which every tabs fragment uses.
     */
    public static String makeFragmentName(int position) {
        // This must equal the tag FragmentPagerAdapter gives its pages, or lookups of a page find
        // nothing. Position 2 gives "android:switcher:" + R.id.base_tabs_pager + ":2".
        return "android:switcher:" + R.id.base_tabs_pager + ":" + position;
    }

    /** The number of tabs. */
    protected abstract int getTabCount();

    /** Creates the page of the tab at the given position. */
    protected abstract Fragment createTabFragment(int position);

    /** The title of the tab at the given position. */
    protected abstract CharSequence getTabTitle(int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_tabs_fragment, container, false);
        mTabLayout = (TabLayout) view.findViewById(R.id.base_tabs_tab_layout);
        mViewPager = (ViewPager) view.findViewById(R.id.base_tabs_pager);

        int primaryColor = UIUtils.getPrimaryColor(getActivity());
        // The same colour is used for selected and unselected tab text.
        mTabLayout.setTabTextColors(primaryColor, primaryColor);
        UIUtils.setupTabSelectorColor(mTabLayout, primaryColor);
        // The strip stays hidden until showTabs knows the tab count.
        mTabLayout.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropping the views makes showTabs do nothing between onDestroyView and the next
        // onCreateView.
        mTabLayout = null;
        mViewPager = null;
        super.onDestroyView();
    }

    /**
     * Shows the tabs (once the view exists; again after the view is re-created). The tab strip is hidden when
     * there is only one tab.
     */
    protected void showTabs() {
        // Calling this again is harmless. A re-created view has a new pager with no adapter, so
        // the tabs are set up again.
        if (mViewPager == null || mViewPager.getAdapter() != null) {
            return;
        }
        // The child fragment manager ties the pages to this fragment. A page already held under
        // its tag is reused instead of calling getItem.
        mViewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
        // With one tab, or none, the strip stays hidden.
        mTabLayout.setVisibility(getTabCount() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * @return the position of the tab shown, 0 when the tabs are not shown yet.
     */
    public int getSelectedFragmentPosition() {
        // A pager starts at item 0, so the result is 0 both before showTabs and after the view is
        // gone.
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    private class TabsPagerAdapter extends FragmentPagerAdapter {

        TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only for a position with no page yet in the fragment manager.
            return createTabFragment(position);
        }

        @Override
        public int getCount() {
            return getTabCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }
    }
}
