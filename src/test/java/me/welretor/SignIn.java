package me.welretor;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import me.welretor.activity.MainTabActivity;
import me.welretor.stubs.server.ActivityHost;

import static org.junit.Assert.assertEquals;

/** The sign-in steps the job tests start with, as a user takes them from the launcher. */
public final class SignIn {

    /**
     * Only static helpers.
     */
    private SignIn() {
    }

    /** E-mail, password, the first event of the picker (the seed event); returns the main screen. */
    public static MainTabActivity signIn(ActivityHost host, String email, String password) {
        Activity screen = host.launch();
        ((EditText) screen.findViewById(R.id.emailAddress)).setText(email);
        // Each submit is answered by the server; settle waits for the next screen before its field
        // is looked up.
        screen.findViewById(R.id.submit_button).performClick();
        screen = host.settle();
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.submit_button).performClick();
        screen = host.settle();
        ListView events = (ListView) screen.findViewById(R.id.event_picker_list);
        // Picks position 0; the picker must have loaded and laid out a first row, or there is no
        // child 0 to click.
        events.performItemClick(events.getChildAt(0), 0, events.getItemIdAtPosition(0));
        screen = host.settle();
        // Fails if any screen, such as the offline files question, comes between the picker and
        // the main screen.
        assertEquals(MainTabActivity.class, screen.getClass());
        return (MainTabActivity) screen;
    }

    /** Ada, the seed attendee. */
    public static MainTabActivity signIn(ActivityHost host) {
        return signIn(host, "ada@example.com", "ada-password");
    }
}
