package me.welretor.ui.onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in variants, against the stand-in servers in identity-service mode (the app's
 * R.bool.identity_service_authentication): the password reset from the password screen and its e-mail step for an
 * address the server does not know yet; SSO through the identity server's web page (WebOAuthActivity MODE 5,
 * the redirect handed to its WebViewClient, as Robolectric's WebView loads no pages); the e-mailed sign-in
 * link requested on AutomaticLoginActivity and opened through the manifest's link receiver. This build has
 * R.bool.sso_login_enabled false and no automatic_login_enabled, so the launcher never starts SSOLoginActivity or
 * AutomaticLoginActivity itself: those tests start the screen the flow would start when the flag is on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInVariantsTest {

    private static final String ADA = "ada@example.com";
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

    private static String shownMessage(Activity screen) {
        return ((TextView) screen.findViewById(R.id.email_sent_message)).getText().toString();
    }

    @Test
    public void aPasswordResetIsSentAndTheOpenMailScreenShows() {
        Activity screen = submitEmail(ADA);
        assertEquals(SigninEnterPasswordActivity.class, screen.getClass());
        // a typed password shows until the toggle hides it; a second tap shows it again
        EditText password = (EditText) screen.findViewById(R.id.password);
        ImageView toggle = (ImageView) screen.findViewById(R.id.password_visibility);
        password.setText("ada-password");
        // The toggle starts on the shown icon with no transformation, so the typed password is
        // visible.
        assertEquals(R.drawable.defaultshown, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        assertNull(password.getTransformationMethod());
        toggle.performClick();
        assertEquals(R.drawable.hidden, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        toggle.performClick();
        assertNull(password.getTransformationMethod());

        assertTrue(ActivityHost.visibleTexts(screen).contains(screen.getString(R.string.login_reset_password)));
        screen.findViewById(R.id.reset_password).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The reset is only sent once the confirmation's positive button is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen = mHost.settle();

        assertEquals(OpenEmailActivity.class, screen.getClass());
        assertEquals(screen.getString(R.string.reset_password_email_sent_message, ADA), shownMessage(screen));
        // Exactly one reset is counted for her; the server is shared by the class, so no other
        // test here may reset her password.
        assertEquals(1, sServer.getPasswordResetCount(ADA));
    }

    @Test
    public void anUnknownEmailSignsUpWithoutAPasswordStep() {
        Activity screen = submitEmail("newcomer@example.com");
        assertEquals(SignInEventPickerActivity.class, screen.getClass());
        assertTrue(ActivityHost.visibleTexts(screen).contains("Welretor Energy Expo"));
        // The unknown address becomes a user record on the way, so a later test in this class
        // would find it known.
        assertTrue(sServer.getRecords("Users").toString().contains("\"newcomer@example.com\""));
    }

    @Test
    public void ssoExchangesTheIdentityServersCodeAndGoesOnToTheEventPicker() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = mHost.start(new Intent(app, SSOLoginActivity.class));
        assertEquals(WebOAuthActivity.class, screen.getClass());
        WebView page = (WebView) screen.findViewById(R.id.webOAuthView);
        // The form is posted outside the WebView, to the page URL the app asked it to load.
        String redirect = signInOnPage(shadowOf(page).getLastLoadedUrl(), ADA, "ada-password");
        assertTrue(redirect, redirect.startsWith(WebOAuthActivity.IS_ANDROID_AUTH_CALLBACK + "?code="));

        // Handing the redirect to the WebViewClient is how the screen would see the navigation to
        // its callback.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        assertNull(mHost.settle()); // the SSO screen signed in and closed
        assertEquals(ADA, StateManager.getGlobalUser(app).getEmailAddress());
        // With the user stored, the launcher now skips sign-in.
        assertEquals(SignInEventPickerActivity.class, mHost.launch().getClass());
    }

    @Test
    public void theEmailedLinkSignsInAndGoesOnToTheEventPicker() {
        // the e-mail step keeps her username; the flow would then start this screen instead of the password one
        Activity screen = mHost.start(new Intent(submitEmail(ADA), AutomaticLoginActivity.class));
        screen.findViewById(R.id.submit_button).performClick();
        screen = mHost.settle();
        assertEquals(OpenEmailActivity.class, screen.getClass());
        assertEquals(screen.getString(R.string.automatic_login_email_sent_message, ADA), shownMessage(screen));

        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://android.app.example/auth/magiclink?code=" + sServer.getMagicLinkCode(ADA)));
        ResolveInfo receiver = screen.getPackageManager().resolveActivity(link, 0);
        assertNotNull(receiver);
        // Made explicit so the host starts the receiver that was resolved.
        link.setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name);
        // the receiver hands the code to the sign-in flow, which exchanges it (magic_link grant)
        assertEquals(SignInEventPickerActivity.class, mHost.start(link).getClass());
    }

    /** What the user's browser does on the identity server's sign-in page: posts the form, gets the redirect. */
    private static String signInOnPage(String pageUrl, String email, String password) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(pageUrl).openConnection();
        // The redirect goes to the app's callback, which must be read from the header, not
        // followed.
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("username=" + Uri.encode(email) + "&password=" + Uri.encode(password)).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }
}
