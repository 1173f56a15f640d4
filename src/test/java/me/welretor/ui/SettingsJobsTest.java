package me.welretor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import me.welretor.R;
import me.welretor.SignIn;
import me.welretor.StateManager;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.bottombar.ToolBar;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.onboarding.SigninEnterEmailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings screen, opened from the More menu's footer. Toggling "Updates from people I follow"
 * saves the user's settings and sends them to the server (users/me/settings), and "Allow private messages" updates
 * the user (users/me); signing out (the settings screen's "Sign out" entry) asks for confirmation, revokes the
 * identity session (access/logout), clears the signed-in state and shows the sign-in screen, as the launcher then does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * One server for both tests of the class. Records written by the first test stay visible to
     * the second, and record() returns the first match.
     */
    private static StandInServer sServer;
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host and activity
     * stack.
     */
    private final ActivityHost mHost = new ActivityHost();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new StandInServer().start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** Opens Settings from the main screen's More menu footer. */
    private PreferenceFragment openSettings(MainTabActivity main) {
        ((ToolBar) main.findViewById(R.id.bottom_bar)).selectTabAtPosition(4);
        // Waits for the More menu's text before its fragment's view is read.
        mHost.await(MainTabActivity.class, "Manage your profile");

        RecyclerView menu = (RecyclerView) main.getCurrentFragment().getView();
        int last = menu.getAdapter().getItemCount() - 1;
        RecyclerView.ViewHolder footer = null;
        // Up to five tries, since one scroll may not bring the last row into layout while rows
        // grow. If it is still unbound after that, the click below fails the test.
        for (int i = 0; i < 5 && footer == null; i++) { // the grid icons load late and make the rows taller
            menu.scrollToPosition(last);
            mHost.settle();
            footer = menu.findViewHolderForAdapterPosition(last);
        }
        footer.itemView.findViewById(R.id.app_features).performClick();
        // Waits for the settings screen by one of its preference titles.
        Activity settings = mHost.await(DDPreferencesFragmentActivity.class, "Allow private messages");
        // The settings fragment is held by the platform fragment manager, not the support one.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.root_container);
    }

    /** Clicks a preference's row in the settings list, as a tap does (scrolled into view first). */
    private void click(PreferenceFragment settings, String key) {
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        Preference preference = settings.findPreference(key);
        for (int i = 0; i < list.getCount(); i++) {
            // The list's items are the Preference objects themselves, so identity picks the row.
            if (list.getItemAtPosition(i) == preference) {
                // Scrolls the row into view first. getChildAt counts from the first visible row:
                // row 12 with row 9 first visible is child 3.
                list.setSelection(i);
                mHost.settle();
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
            }
        }
        // Lets the save and the request finish before the caller asserts. If the key is not in the
        // list, nothing is clicked.
        mHost.settle();
    }

    /**
     * The first record of the collection whose field holds "1001", or null.
     */
    private static JsonObject record(String collection, String userField) {
        for (JsonElement e : sServer.getRecords(collection)) {
            if ("1001".equals(e.getAsJsonObject().get(userField).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void aToggledSettingIsSavedAndSent() {
        PreferenceFragment settings = openSettings(SignIn.signIn(mHost));
        // The setting starts on, so the click below turns it off.
        assertTrue(StateManager.getUserSettings(settings.getActivity()).isReceiveFromFollowers());

        click(settings, "receive_from_followers");
        assertFalse(record("UserSettings", "UserId").get("ReceiveFromFollowers").getAsBoolean());
        // Only the toggled field changes; the other setting in the same record keeps its value.
        assertTrue(record("UserSettings", "UserId").get("SendToFollowers").getAsBoolean());
        assertFalse(StateManager.getUserSettings(settings.getActivity()).isReceiveFromFollowers());

        click(settings, "allow_private_messages");
        assertFalse(record("Users", "Id").get("AllowMessaging").getAsBoolean());
        assertFalse(StateManager.getUser(settings.getActivity()).isAllowMessaging());
        assertFalse(((android.preference.CheckBoxPreference) settings.findPreference("allow_private_messages")).isChecked());
    }

    @Test
    public void signingOutRevokesTheSessionClearsTheStateAndTheLauncherShowsSignIn() throws Exception {
        MainTabActivity main = SignIn.signIn(mHost);
        PreferenceFragment settings = openSettings(main);
        Activity screen = settings.getActivity();
        // Read before signing out, so the same token can be checked afterwards.
        String token = new SharedPrefIdentityCrendentialStore(screen).get().getAccessToken();
        // The token is accepted before sign-out, so the later 401 comes from the sign-out alone.
        assertEquals(200, status(token));

        click(settings, "logout");
        // Nothing is revoked until the positive button of this dialog is clicked.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.settings_logout_confirm_message),
                org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the main screen under the settings goes back to the sign-in screens
        mHost.await(SigninEnterEmailActivity.class, null);
        assertTrue(screen.isDestroyed());
        assertTrue(main.isDestroyed());
        assertFalse(StateManager.isLoggedIn(screen));
        assertNull(StateManager.getGlobalUser(screen));
        // the user's credential is gone (a metrics upload may meanwhile have fetched the app's client token)
        IdentityCredential stored = new SharedPrefIdentityCrendentialStore(screen).get();
        // Only inequality is checked, since the store may by now hold another token.
        assertNotEquals(token, stored.getAccessToken());
        assertTrue(StringUtils.isBlank(stored.getRefreshToken()));
        // The server now refuses the revoked token.
        assertEquals(401, status(token));
        // A fresh launch in the signed-out state goes to the sign-in screen.
        assertEquals(SigninEnterEmailActivity.class, mHost.launch().getClass());
    }

    /** The HTTP status the event API answers a request signed with the access token. */
    private static int status(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(sServer.getBaseUrl() + "/api/v2/users/me").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        // For a 401 this returns the code rather than throwing.
        int status = c.getResponseCode();
        c.disconnect();
        return status;
    }
}
