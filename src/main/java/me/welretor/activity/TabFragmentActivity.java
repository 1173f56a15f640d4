/*
 * Activity that hosts one fragment under a back arrow and closes itself on back or up navigation.
 * The fragment comes from onCreatePane, or from a MicroApp that createIntent stores as a
 * serializable extra. The title picked in onCreate, either from the fragment's "TITLE" argument or
 * from the MicroApp's title, is applied again in each onResume. The title setters write to both
 * the toolbar and the support action bar and record the value in inherited fields.
 */
package me.welretor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import me.welretor.ui.BaseFragment;
import me.welretor.ui.ListRouterFragment;
import me.welretor.ui.MicroApp;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Class that will display an Activity, set the toolbar title and override back button action
 */
public class TabFragmentActivity extends MainTabActivity {

    /**
     * Extra key under which createIntent stores the MicroApp and onCreate reads it back.
     */
    public static final String MICRO_APP = "MicroApp";

    protected MicroApp microApp;
    private String fragmentTitle;

    public static Intent createIntent(Context context, MicroApp microApp) {
        Intent intent = new Intent(context, TabFragmentActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable(TabFragmentActivity.MICRO_APP, microApp);

        intent.putExtras(bundle);
        return intent;
    }

    /*
    * This overrides the base implementation; this activity sets up no bottom bar.
    */
    @Override
    protected void setupBottomBar() {
    }

    /**
     * Empty override, so calls from MainTabActivity to reset the toolbar change nothing in this
     * activity.
     */
    @Override
    public void resetToolbar() {
    }

    @Override
    public void restoreToolbar() {
        int primaryColor = UIUtils.getPrimaryColor(this);
        mToolbar.setBackgroundColor(primaryColor);
    }

    @Override
    public void setTitle(String title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        // Kept in the inherited field so that MainTabActivity code can read the current title.
        mCurrentToolbarTitle = title;
    }

    @Override
    public String getToolbarTitle() {
        // The toolbar's title is preferred, then the action bar's; an empty string is returned
        // when neither is non-empty.
        if (mToolbar != null) {
            CharSequence title = mToolbar.getTitle();
            if (StringUtils.isNotEmpty(title)) {
                return title.toString();
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            CharSequence title = actionBar.getTitle();
            if (StringUtils.isNotEmpty(title)) {
                return title.toString();
            }
        }

        return "";
    }

    @Override
    public void setSubTitle(String text) {
        if (mToolbar != null) {
            mToolbar.setSubtitle(text);
        }
    }

    @Override
    public void setSubTitle(@StringRes int resId) {
        if (mToolbar != null) {
            mToolbar.setSubtitle(resId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        // A fragment from onCreatePane takes priority; the MicroApp extra is read only when it
        // returns null.
        Fragment fragment = onCreatePane();
        if (fragment != null) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            } else if (args.containsKey("TITLE")) {
                fragmentTitle = args.getString("TITLE");
            }
            // Intent extras are merged over the existing arguments, so an extra with the same key
            // replaces the fragment's value.
            args.putAll(intentToFragmentArguments(getIntent()));
            fragment.setArguments(args);
            showFragment(fragment);
        } else {
            if (extras != null && extras.getSerializable(MICRO_APP) != null) {
                microApp = (MicroApp) extras.getSerializable(MICRO_APP);
                if (microApp != null) {
                    fragmentTitle = microApp.getTitle();
                    showFragment(microApp.createFragment(false));
                }
            } else {
                // Without a pane or a MicroApp nothing is shown, and the activity stays open with
                // an empty container.
                DDLog.e("MicroApp not provided");
            }
        }

        // The mode is set after the fragment is shown, whichever branch ran.
        mMode = MODE.MORE_MENU;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showBackArrow();
        // An empty title leaves whatever title the toolbar already has.
        if (StringUtils.isNotEmpty(fragmentTitle)) {
            setTitle(fragmentTitle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Inherited handling runs first; only unhandled items reach the switch.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow closes this activity rather than starting a parent one.
                finish();
                return true;
        }

        return false;
    }

    @Override
    public void setTitle(@StringRes int titleId) {

        if (mToolbar != null) {
            mToolbar.setTitle(titleId);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }

        mCurrentTitleRes = titleId;
    }

    @Override
    public void onBackPressed() {
        boolean consumed = false;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        // A ListRouterFragment is unwrapped so that the fragment it holds gets the first chance to
        // handle back.
        if (fragment instanceof ListRouterFragment) {
            fragment = ((ListRouterFragment)fragment).getFragment();
        }

        if (fragment instanceof  BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;

            consumed = baseFragment.onBackButtonPressed(4);
        }

        if (!consumed) {
            // When there is no BaseFragment, or it does not consume the press, the activity
            // finishes without calling super.onBackPressed.
            finish();
        }
    }

}
