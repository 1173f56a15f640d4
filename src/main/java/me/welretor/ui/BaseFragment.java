/*
 * Base fragment that turns its arguments and lifecycle into changes to the host activity's toolbar
 * and into view metrics. onResume applies an optional title argument, then records a view metric
 * when a subclass supplies a tracker constant. Most toolbar helpers check the host activity's
 * type: MainTabActivity goes to its own toolbar methods, BaseFragmentActivity to its own helpers,
 * and other hosts to the support ActionBar from getFlockActionBar, with a DDLog entry when none
 * exists. nextFragment swaps the fragment in the activity's root container, and the empty methods
 * are hooks for subclasses.
 */
package me.welretor.ui;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.SpinnerAdapter;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.activity.MainTabActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.util.DDLog;

/**
 * All Fragments in Flock should extend BaseFragment or one of it's subclass children.
 */
public class BaseFragment extends Fragment {

    /**
     * Argument key for a String that onResume applies as the toolbar title; missing arguments or a
     * missing key leave the title unchanged.
     */
    public static final String TITLE_KEY = "TITLE";
    public static final String ARGS = "ARGS";
    public static final String ARGS_2 = "ARGS2";
    public static final String ACTIVITY_ID = "activity_id";

    @Override
    public void onResume() {
        super.onResume();

        // The title is read on every resume, not only at creation, so it is applied again when the
        // fragment returns from the back stack.
        String title = null;
        if (getArguments() != null) {
            title = getArguments().getString(TITLE_KEY);
        }
        if (title != null) {
            setFlockActionBarTitle(title);
        }

        // Tracking runs after the title is set and on every resume, so a fragment shown again
        // counts as another view.
        trackFragmentView();
    }

    /**
     * Returns null by default, which makes trackFragmentView skip the metric; a subclass returns
     * an identifier to get a "view" metric on each resume.
     */
    public String getViewTrackerConstant() {
        return null;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    protected void trackFragmentView() {
        // The constant is fetched twice, so an override should return the same value on both
        // calls.
        if (getViewTrackerConstant() != null) {
            MetricBuilder.create()
                    .setMetricType("view")
                    .setIdentifier(getViewTrackerConstant())
                    .track();
        }
    }

    /**
     * Replace the current fragment with a new fragment.
     *
     * @param nextFragment the new fragment to replace with
     * @param addToStack   if the fragment should be added to the fragment stack
     */
    public void nextFragment(Fragment nextFragment, boolean addToStack) {
        // getActivity() must be non-null here, so this may only be called while the fragment is
        // attached.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // replace removes the fragments currently in root_container and tags the new one
        // "MAIN_FRAGMENT", so it can be found by that tag.
        trans.replace(R.id.root_container, nextFragment, "MAIN_FRAGMENT");
        if (addToStack) {
            // With the back-stack entry, pressing back reverses the replace and restores the
            // previous fragment; without it, back cannot bring the old fragment back.
            trans.addToBackStack("MAIN_FRAGMENT");
        }
        // commit only schedules the transaction to run later on the main thread, so the new
        // fragment is not yet in place when this method returns.
        trans.commit();
    }


    /**
     * @param keyCode the key code of the pressed key
     * @return true if the event was consumed, otherwise false.
     */
    public boolean onBackButtonPressed(int keyCode) {
        //do nothing unless overriden
        return false;
    }

    protected ActionBar getFlockActionBar() {

        // The cast requires any attached host to be an AppCompatActivity; a null result covers
        // both a detached fragment and a host without a support action bar.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            return ((AppCompatActivity) getActivity()).getSupportActionBar();
        }

        return null;

    }

    public void informActionBarModeChange(int newActionBarMode) {
        if (getFlockActionBar() != null) {
            // The mode is applied and the listener is told only when an action bar exists, so a
            // host without one gets no callback.
            getFlockActionBar().setNavigationMode(newActionBarMode);
            if (getActivity() != null && getActivity() instanceof ActionBarModeChangeListner) {
                ((ActionBarModeChangeListner) getActivity()).onActionBarModeChange(newActionBarMode);
            }
        }
    }

    /**
     * Method to update from the parent container the toolbar with the menu items corresponding to this
     * fragment.
     *
     * @return True if it has own toolbar and menu items, false otherwise.
     */
    public boolean changesToolbar() {
        // Returns false by default; subclasses that supply their own toolbar items return true.
        return false;
    }

    public void setActionBarListNavigationCallbacks(SpinnerAdapter adapter, ActionBar.OnNavigationListener callback) {
        final ActionBar actionBar = getFlockActionBar();
        if (actionBar != null) {
            actionBar.setListNavigationCallbacks(adapter, callback);
        } else {
            // A missing action bar is logged rather than thrown, so the callbacks are simply not
            // installed.
            DDLog.e("setListNavigationCallbacks: ActionBar is null");
        }
    }

    public void setActionBarDisplayShowTitleEnabled(boolean enabled) {
        final FragmentActivity fa = getActivity();
        // MainTabActivity handles its own toolbar, so it is checked first, and only other hosts
        // fall through to the support ActionBar.
        if (fa instanceof MainTabActivity) {
            ((MainTabActivity) fa).showTitle(enabled);
        } else {
            final ActionBar actionBar = getFlockActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(enabled);
            } else {
                DDLog.e("setDisplayShowTitleEnabled: ActionBar is null");
            }
        }
    }

    public void setActionBarTitle(CharSequence title) {
        final FragmentActivity fa = getActivity();
        // When the host is a MainTabActivity the title must be non-null, since toString is called
        // on it; other hosts pass it to the ActionBar unchanged.
        if (fa instanceof MainTabActivity) {
            ((MainTabActivity) fa).setTitle(title.toString());
        } else {
            final ActionBar actionBar = getFlockActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            } else {
                DDLog.e("setTitle: ActionBar is null");
            }
        }
    }

    public void setActionBarTitle(@StringRes int resId) {
        final FragmentActivity fa = getActivity();
        if (fa instanceof MainTabActivity) {
            // This overload passes the resource id to the activity's setTitle(int) rather than to
            // the String setTitle used by the CharSequence overload.
            fa.setTitle(resId);
        } else {
            final ActionBar actionBar = getFlockActionBar();
            if (actionBar != null) {
                actionBar.setTitle(resId);
            } else {
                DDLog.e("setTitle: ActionBar is null");
            }
        }
    }

    public CharSequence getFlockActionBarTitle() {
        final FragmentActivity fa = getActivity();
        if (fa instanceof MainTabActivity) {
            return ((MainTabActivity) fa).getToolbarTitle();
        } else {
            final ActionBar actionBar = getFlockActionBar();
            if (actionBar != null) {
                return actionBar.getTitle();
            } else {
                DDLog.e("getTitle: ActionBar is null");
                // Null also comes back, after a log entry, when no action bar is found, so callers
                // must handle a null title.
                return null;
            }
        }
    }

    protected void setFlockActionBarTitle(String title) {
        // Unlike setActionBarTitle, this does nothing and logs nothing when the fragment is
        // detached or the host is neither activity type, and it never uses the support ActionBar
        // directly; MainTabActivity is checked first.
        if (getActivity() != null) {
            if (getActivity() instanceof MainTabActivity) {
                ((MainTabActivity) getActivity()).setTitle(title);
            } else if (getActivity() instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) getActivity()).setFlockActionBarTitle(title);
            }
        }
    }

    protected void setFlockActionBarTitle(int titleFromResource) {
        // getString resolves through the fragment's resources, so unlike the String overload this
        // needs the fragment to be attached.
        setFlockActionBarTitle(getString(titleFromResource));
    }

    public void setActionBarSubtitle(CharSequence subtitle) {
        final FragmentActivity fa = getActivity();
        // When the host is a MainTabActivity the subtitle must be non-null, since toString is
        // called on it.
        if (fa instanceof MainTabActivity) {
            ((MainTabActivity) fa).setSubTitle(subtitle.toString());
        } else {
            final ActionBar actionBar = getFlockActionBar();
            if (actionBar != null) {
                actionBar.setSubtitle(subtitle);
            } else {
                DDLog.e("setSubtitle: ActionBar is null");
            }
        }
    }

    public void setActionBarSubtitle(int resId) {
        final FragmentActivity fa = getActivity();
        if (fa instanceof MainTabActivity) {
            ((MainTabActivity) fa).setSubTitle(resId);
        } else {
            final ActionBar actionBar = getFlockActionBar();
            if (actionBar != null) {
                actionBar.setSubtitle(resId);
            } else {
                DDLog.e("setSubtitle: ActionBar is null");
            }
        }
    }

    protected void setFlockActionBarSubTitle(String subTitle) {
        // Follows the same routing and silent no-op cases as setFlockActionBarTitle.
        if (getActivity() != null) {
            if (getActivity() instanceof MainTabActivity) {
                ((MainTabActivity) getActivity()).setSubTitle(subTitle);
            } else if (getActivity() instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) getActivity()).setFlockActionBarSubTitle(subTitle);
            }
        }
    }

    public boolean isActionBarShowing() {
        final ActionBar actionBar = getFlockActionBar();
        if (actionBar != null) {
            return actionBar.isShowing();
        } else {
            DDLog.e("isShowing: ActionBar is null");
            // Also returns false when no action bar exists, so false does not prove that a bar is
            // present and hidden.
            return false;
        }
    }

    public void showActionBar() {
        if(getActivity() != null) {
            // BaseFragmentActivity is checked before MainTabActivity here, the reverse of
            // hideActionBar and showFlockActionBar; the order only matters for a host that is both
            // types.
            if (getActivity() instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity)getActivity()).showFlockActionBar();
            }else if (getActivity() instanceof MainTabActivity){
                ((MainTabActivity)getActivity()).showToolbar(true);
            }
        }
    }

    public void hideActionBar() {
        if (getActivity() != null) {
            if (getActivity() instanceof MainTabActivity) {
                ((MainTabActivity) getActivity()).showToolbar(false);
            }else if(getActivity() instanceof BaseFragmentActivity){
                ((BaseFragmentActivity)getActivity()).hideFlockActionBar();
            }
        }
    }

    public void setActionBarNavigationMode(int mode) {

        // Only a BaseFragmentActivity host reacts; with any other host, including MainTabActivity,
        // this and the navigation helpers below do nothing.
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).setActionBarNavigationMode(mode);
        }

    }

    public void setActionBarHomeButtonEnabled(boolean enabled) {

        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).setActionBarHomeButtonEnabled(enabled);
        }

    }

    public void setActionBarSelectedNavigationItem(int position) {

        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).setActionBarSelectedNavigationItem(position);
        }

    }

    public void setDisplayShowHomeEnabled(boolean enabled) {

        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).setDisplayShowHomeEnabled(enabled);
        }

    }

    public void showBackArrow(){
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).showBackArrow();
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {

        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).setDisplayHomeAsUpEnabled(enabled);
        }

    }

    public void setDisplayShowTitleEnabled(boolean enabled) {

        // Unlike setActionBarDisplayShowTitleEnabled, this skips MainTabActivity and the support
        // ActionBar and reaches only a BaseFragmentActivity host.
        if (getActivity() != null) {
            if (getActivity() instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) getActivity()).setDisplayShowTitleEnabled(enabled);
            }
        }

    }

    public Context getActionBarThemedContext() {
        final ActionBar actionBar = getFlockActionBar();
        if (actionBar != null) {
            return actionBar.getThemedContext();
        } else {
            DDLog.e("getThemedContext: ActionBar is null");
            // Returns null when no action bar exists, so callers that inflate with this context
            // must handle null.
            return null;
        }
    }

    public void showFlockActionBar() {
        if(getActivity()!=null){
            // Same effect as showActionBar, but MainTabActivity is checked first.
            if(getActivity() instanceof MainTabActivity){
                ((MainTabActivity)getActivity()).showToolbar(true);
            }else if(getActivity() instanceof BaseFragmentActivity){
                ((BaseFragmentActivity)getActivity()).showFlockActionBar();
            }
        }
    }

    /**
     * Called when the user clicks on the currently selected tab.
     */
    public void onTabBarReClicked() {

    }

}
