package me.welretor.ui.onboarding;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in, event set-up and the main screen: from the launcher, sign in with e-mail and password, pick the event, let it
 * set up (config and assets zip, data and user dumps) and land on the main screen with the event's tabs, against
 * the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {

    // One server for the class: the app keeps its service clients (and their tokens) in static fields, which
    // outlive a test under Robolectric as they would outlive a screen in the app's process.
    private static StandInServer sServer;
    private final ActivityHost mHost = new ActivityHost();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new StandInServer().start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    private Activity submitEmail(String email) {
        Activity screen = mHost.launch();
        assertEquals(SigninEnterEmailActivity.class, screen.getClass());
        ((EditText) screen.findViewById(R.id.emailAddress)).setText(email);
        screen.findViewById(R.id.submit_button).performClick();
        return mHost.settle();
    }

    private Activity submitPassword(Activity screen, String password) {
        assertEquals(SigninEnterPasswordActivity.class, screen.getClass());
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.submit_button).performClick();
        return mHost.settle();
    }

    @Test
    public void signsInPicksTheEventAndReachesTheMainScreen() {
        Activity screen = submitPassword(submitEmail("ada@example.com"), "ada-password");
        assertEquals(SignInEventPickerActivity.class, screen.getClass());
        assertTrue(ActivityHost.visibleTexts(screen).contains("Welretor Energy Expo"));

        ListView events = (ListView) screen.findViewById(R.id.event_picker_list);
        events.performItemClick(events.getChildAt(0), 0, events.getItemIdAtPosition(0));
        // the feed's first page is asked for once the main screen opens, and may come after the set-up has settled
        screen = mHost.await(MainTabActivity.class, "Getting ready for the keynote #expo2030");

        assertTrue(ActivityHost.visibleTexts(screen).containsAll(java.util.Arrays.asList(
                "Notifications", "Agenda", "Exhibitors", "More")));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheAppsMessage() {
        Activity screen = submitPassword(submitEmail("ada@example.com"), "not-her-password");
        assertEquals(SigninEnterPasswordActivity.class, screen.getClass());
        assertEquals(screen.getString(R.string.signin_incorrect_password),
                ((TextView) screen.findViewById(R.id.signin_alert)).getText().toString());
    }

    @Test
    public void aMalformedEmailIsRefusedBeforeAnyCall() {
        Activity screen = mHost.launch();
        ((EditText) screen.findViewById(R.id.emailAddress)).setText("ada at example");
        assertFalse(screen.findViewById(R.id.submit_button).isEnabled());
        assertEquals(SigninEnterEmailActivity.class, mHost.settle().getClass());
    }
}
