/*
 * Base activity that inflates a layout chosen by subclasses, installs its Toolbar as the support
 * action bar tinted with a stored primary color, and wraps common action bar calls in null checks.
 * onCreate must run first, because it sets mMetricSessionHandler and mToolbar, which onResume,
 * onStop and the toolbar helpers rely on. A MainTabActivity with no logged-in state or no stored
 * user is logged out in onCreate instead, and then no layout or toolbar is set up. Static helpers
 * move an intent's data URI and extras into a fragment arguments Bundle under the "_uri" key, and
 * back again.
 */
package me.welretor.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.events.PurgeAllDataEvent;
import me.welretor.image.Utils;
import me.welretor.ui.NoNetworkConnectionFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

public class BaseFragmentActivity extends AppCompatActivity {

    public static final String SUICIDE_ACTION = "me.welretor.suicide";

    protected Toolbar mToolbar;

    protected MetricSessionHandler mMetricSessionHandler;

    // Keep a reference to the options menu to dynamically modify its contents
    protected Menu mOptionsMenu;

    /* Convert an intent to fragment arguments */
    public static Bundle intentToFragmentArguments(Intent intent) {
        // A null intent still yields an empty, non-null Bundle, so callers can putAll the result
        // without checking it.
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            // The URI goes in before the extras, so an extra that is itself named "_uri" would
            // replace it.
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    /* Convert fragment arguments to an intent */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }

        // Example: arguments holding "_uri" = u and "id" = 5 give an intent whose data is u and
        // whose only extra is "id" = 5.
        Uri data = arguments.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }

        intent.putExtras(arguments);
        // putExtras copies every key, including "_uri", so the URI entry is removed afterwards to
        // keep it only as the intent data.
        intent.removeExtra("_uri");

        return intent;
    }

    public void setToolbarPrimaryColor() {
        String primaryTextColor = StateManager.getPrimaryColor(this);
        // Runs from onCreate right after setSupportActionBar, so the action bar exists at that
        // point; the stored color string is resolved by UIUtils.getCustomColor, with
        // R.color.action_bar_background passed as well.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(UIUtils.getCustomColor(primaryTextColor, R.color.action_bar_background, this)));
    }

    /*
     * Set a Flock ActionBar title.
     */
    public void setFlockActionBarTitle(int titleFromResource) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleFromResource);
        }
    }

    /*
     * Set a Flock ActionBar title.
     */
    public void setFlockActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /*
     * Set a Flock ActionBar subtitle.
     */
    public void setFlockActionBarSubTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(title);
        }
    }

    public void showFlockActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    public void hideFlockActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /*
     * Set a Flock ActionBar background.
     */
    public void setFlockActionBarDrawable(Drawable background) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(background);
        }
    }

    /**
     * The wrappers from here down log through DDLog when there is no action bar, while the title,
     * show, hide and background wrappers above do nothing in that case.
     */
    public void setActionBarNavigationMode(int navigationTabs) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(navigationTabs);
        } else {
            DDLog.e("setNavigationMode: ActionBar is null");
        }
    }

    public void setActionBarHomeButtonEnabled(boolean value) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(value);
        } else {
            DDLog.e("setHomeButtonEnabled: ActionBar is null");
        }
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(showHome);
        } else {
            DDLog.e("setDisplayShowHomeEnabled: ActionBar is null");
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean showHome) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHome);
        } else {
            DDLog.e("setDisplayHomeAsUpEnabled: ActionBar is null");
        }
    }

    public void showBackArrow() {
        ActionBar actionBar = getSupportActionBar();
        // setDisplayOptions replaces every display flag at once, so only title, home and
        // home-as-up stay enabled and any other flag is cleared.
        int options = ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP;
        if (actionBar != null) {
            actionBar.setDisplayOptions(options);
        } else {
            DDLog.e("showBackArrow: ActionBar is null");
        }
    }

    public void setDisplayShowTitleEnabled(boolean value) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(value);
        } else {
            DDLog.e("setDisplayShowTitleEnabled: ActionBar is null");
        }
    }

    public void setActionBarSelectedNavigationItem(int position) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSelectedNavigationItem(position);
        } else {
            DDLog.e("setSelectedNavigationItem: ActionBar is null");
        }
    }

    /**
     * Subclasses override this to inflate a different layout; onCreate looks up R.id.toolbar in
     * it, so that layout needs a Toolbar with that id.
     */
    protected int getLayoutToInflate() {
        return R.layout.base_fragment_container;
    }

    public void updateRefreshStatus(boolean mSyncing) {
        // With no menu reference there is no refresh item to change, so the call does nothing.
        if (mOptionsMenu == null) {
            return;
        }

        final MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            if (mSyncing) {
                // While syncing, the refresh item shows an indeterminate progress view; passing
                // null removes that view so the item shows normally again.
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                refreshItem.setActionView(null);
            }
        }
    }

    /**
     * Called when all data needs to be purged.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(PurgeAllDataEvent purgeAllDataEvent) {
        // The method name follows the EventBus convention for delivery on the main thread; a
        // PurgeAllDataEvent is handled by logging out.
        Utils.logout(this);
    }

    public void showNetworkErrorFrame(@Nullable String messageText) {
        // If the current layout has no fragment with this id, the lookup returns null and both
        // show and hide do nothing.
        NoNetworkConnectionFragment errorFragment = (NoNetworkConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.no_network_connection_fragment);
        if (errorFragment != null) {
          errorFragment.showNoNetworkErrorFrame();
          // A null message comes from the no-argument overload below.
          errorFragment.setErrorMessageText(messageText);
        }
    }

    public void showNetworkErrorFrame() { showNetworkErrorFrame(null); }

    public void hideNetworkErrorFrame() {
        NoNetworkConnectionFragment errorFragment = (NoNetworkConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.no_network_connection_fragment);
        if (errorFragment != null) {
          errorFragment.hideNoNetworkErrorFrame();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is fetched before the login check, so onResume and onStop have it on both
        // branches.
        mMetricSessionHandler = MetricSessionHandler.getInstance(this);

        // The check applies to MainTabActivity and all of its subclasses, including
        // TabFragmentActivity.
        if (this instanceof MainTabActivity && (!StateManager.isLoggedIn(this) || StateManager.getUser(this) == null)) {
            // On this branch no content view or toolbar is set, so mToolbar stays null.
            Utils.logout(this);
        } else {
            setContentView(getLayoutToInflate());

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            setToolbarPrimaryColor();
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflating with a null parent drops the layout_ attributes of the root element; the
        // inflated view then becomes the whole content.
        setContentView(inflater.inflate(layoutResId, null));
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Backgrounding is reported only when Utils.isApplicationBroughtToBackground() is true;
        // otherwise stopping this activity leaves the metric session alone.
        if(Utils.isApplicationBroughtToBackground()) {
            mMetricSessionHandler.onAppInBackGround();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first one after onCreate.
        mMetricSessionHandler.onAppReturnedToForeground();
    }

}
