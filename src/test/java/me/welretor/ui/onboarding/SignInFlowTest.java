package me.welretor.ui.onboarding;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.R;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

/** Job 1: sign in with e-mail and password, from the launcher, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {

    private StandInServer mServer;
    private final ActivityHost mHost = new ActivityHost();

    @Before
    public void startServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        mServer = new StandInServer().start();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void signsInWithEmailAndPassword() {
        Activity screen = mHost.launch();
        assertEquals(SigninEnterEmailActivity.class, screen.getClass());
        ((EditText) screen.findViewById(R.id.emailAddress)).setText("ada@example.com");
        screen.findViewById(R.id.submit_button).performClick();
        screen = mHost.settle();
        System.out.println("after email: " + screen.getClass().getName() + " " + ActivityHost.visibleTexts(screen));
        assertEquals(SigninEnterPasswordActivity.class, screen.getClass());
        ((EditText) screen.findViewById(R.id.password)).setText("ada-password");
        screen.findViewById(R.id.submit_button).performClick();
        screen = mHost.settle();
        System.out.println("after password: " + screen.getClass().getName() + " " + ActivityHost.visibleTexts(screen));
    }
}
