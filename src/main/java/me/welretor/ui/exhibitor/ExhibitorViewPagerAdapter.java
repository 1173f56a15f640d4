/*
 * Supplies the exhibitor pager's pages from fragments built in advance. Position 0 is the full
 * exhibitor list, and position i ≥ 1 is the filter-group fragment at index i-1, so the count is
 * the number of groups plus one. Page titles come from a string resource for page 0, and for other
 * pages from the FilterGroup stored in the fragment's arguments. instantiateItem records the
 * fragment it returns for each position, so callers can later fetch it with getRegisteredFragment.
 */
package me.welretor.ui.exhibitor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.model.FilterGroup;

public class ExhibitorViewPagerAdapter extends FragmentPagerAdapter {
  private final ExhibitorListFragment mExhibitorListFragment;
  private final List<ExhibitorFilterGroupListFragment> mExhibitorFilterGroupListFragmentArrayList;
  /**
   * Fixed when the adapter is constructed; changing the list afterwards does not change the page
   * count.
   */
  private final int mFragmentCount;
  /**
   * Maps each position to the fragment instantiateItem returned for it; entries are overwritten on
   * each call and never removed here.
   */
  SparseArray<Fragment> mRegisteredFragment = new SparseArray<>();


    public ExhibitorViewPagerAdapter(FragmentManager fm,ExhibitorListFragment exhibitorListFragment, List<ExhibitorFilterGroupListFragment> exhibitorFilterGroupListFragments) {
    super(fm);
    mExhibitorListFragment = exhibitorListFragment;
    mExhibitorFilterGroupListFragmentArrayList = exhibitorFilterGroupListFragments;
    mFragmentCount = mExhibitorFilterGroupListFragmentArrayList.size() + 1;

  }
  public Fragment getRegisteredFragment(int position){
    // SparseArray.get returns null for a position that has not been instantiated yet.
    return mRegisteredFragment.get(position);
  }
  @Override
  public Fragment getItem(int position)
  {
    Fragment fragment;
    // Returns the prebuilt instances, never new ones; with two groups, position 2 maps to list
    // index 1.
    if(position == 0){
      fragment = mExhibitorListFragment;
    } else{
      fragment = mExhibitorFilterGroupListFragmentArrayList.get(position-1);
    }
    return fragment;
  }
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The superclass either reattaches the fragment it finds in the manager for this position or
    // adds the one from getItem; the result is what gets recorded.
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    mRegisteredFragment.put(position, fragment);
    return fragment;
  }
  @Override
  public int getCount() {
    return mFragmentCount;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    String title;
        if (position == 0) {

          title = WelreTorApplication.getInstance().getString(R.string.exhibitor_name_category_filter_group);
        } else {

          ExhibitorFilterGroupListFragment exhibitorFragment = mExhibitorFilterGroupListFragmentArrayList.get(position - 1);
          // The group is read back from the fragment's arguments under "filter_group", so the key
          // must match the one used when the fragment was created.
          FilterGroup filterGroup = (FilterGroup) exhibitorFragment.getArguments().
            getSerializable("filter_group");
          title = filterGroup.getName();

        }

    return title;
  }

}
