/*
 * Supplies the fragments and titles for the session detail tabs. Position 0 is the about page, and
 * the last page holds polls. Position 1 shows either the messaging fragment or the activity
 * fragment, depending on a runtime check. The caller builds every fragment, and each constructor
 * fills only one of the messaging and activity slots, leaving the other null. Each fragment the
 * pager instantiates is recorded by position in a sparse array.
 */
package me.welretor.ui.agenda.details;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.ui.channels.SessionMessagingFragment;
import me.welretor.util.CloudConfigFileManager;

public class SessionDetailsViewPagerAdapter extends FragmentStatePagerAdapter {
  /**
   * Used only as the initial capacity of registeredFragment.
   */
  private static final int MAX_FRAGMENT_COUNT = 3;
  public static final int SESSION_CHANNEL_FRAGMENT_POSITION = 1;

  /**
   * Maps position to the fragment instantiateItem returned; entries are overwritten, never removed
   * here.
   */
  SparseArray<Fragment> registeredFragment = new SparseArray<>(MAX_FRAGMENT_COUNT);

  private final boolean mHasPolls;

  private final SessionAboutFragment mSessionAboutFragment;
  private SessionActivityFragment mSessionActivityFragment = null;
  private final SessionPollListFragment mSessionPollsFragment;
  private SessionMessagingFragment mSessionMessagingFragment = null;

  public SessionDetailsViewPagerAdapter(FragmentManager fm, SessionAboutFragment sessionAboutFragment, SessionActivityFragment sessionActivityFragment, SessionPollListFragment sessionPollListFragment, boolean hasPolls) {
    super(fm);
    mSessionAboutFragment = sessionAboutFragment;
    mSessionActivityFragment = sessionActivityFragment;
    mSessionPollsFragment = sessionPollListFragment;
    mHasPolls = hasPolls;
  }

  public SessionDetailsViewPagerAdapter(FragmentManager fm, SessionAboutFragment sessionAboutFragment, SessionPollListFragment sessionPollListFragment, SessionMessagingFragment sessionMessagingFragment, boolean hasPolls) {
    super(fm);
    mSessionAboutFragment = sessionAboutFragment;
    mSessionPollsFragment = sessionPollListFragment;
    mSessionMessagingFragment = sessionMessagingFragment;
    mHasPolls = hasPolls;
  }

  /**
   * Both the identity service and the cloud config setting must be on. It is evaluated on every
   * call, so getItem and getPageTitle can see different answers if the setting changes.
   */
  public static boolean sessionChannelEnabled() {
    Context context = WelreTorApplication.getInstance().getApplicationContext();
    return Utils.isIdentityServiceEnabled(context) && CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.SESSION_CHANNELS_ENABLED);
  }

  @Override
  public Fragment getItem(int position) {
    switch (position) {
      case 0:
        return mSessionAboutFragment;
      case 1:
        // If the fragment for the chosen mode is null, control falls into case 2. For example,
        // with channels enabled but the activity constructor used, position 1 returns the polls
        // fragment.
        if (sessionChannelEnabled()) {
          if (mSessionMessagingFragment != null) {
            return mSessionMessagingFragment;
          }
        } else if (mSessionActivityFragment != null) {
          return mSessionActivityFragment;
        }
        // falls through to the polls fragment
      case 2:
        return mSessionPollsFragment;
      default:
        return mSessionAboutFragment;
    }
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {

    // The superclass may hand back a fragment the FragmentManager restored instead of calling
    // getItem, so recording its result captures the instance actually shown.
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    registeredFragment.put(position, fragment);
    return fragment;
  }

  @Override
  public int getCount() {
    // With no polls the count is 2, so position 2 is never requested.
    return mHasPolls ? 3 : 2;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    String pageTitle;
    switch (position) {
      case 0:
        pageTitle = WelreTorApplication.getInstance().getString(R.string.about);
        break;
      case 1:
        if (sessionChannelEnabled()) {
          pageTitle = WelreTorApplication.getInstance().getString(R.string.channel);
        } else {
          pageTitle = WelreTorApplication.getInstance().getString(R.string.activity);
        }
        break;
      case 2:
        pageTitle = WelreTorApplication.getInstance().getString(R.string.polls);
        break;
      default:
        pageTitle = WelreTorApplication.getInstance().getString(R.string.about);
        break;
    }

    return pageTitle;
  }
}
