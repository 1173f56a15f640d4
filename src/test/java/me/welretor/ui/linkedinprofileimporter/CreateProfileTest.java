package me.welretor.ui.linkedinprofileimporter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import me.welretor.R;
import me.welretor.WebOAuthActivity;
import me.welretor.activity.MainTabActivity;
import me.welretor.image.CropFragmentActivity;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.onboarding.SignInEventPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A newly registered attendee, whose profile is not set up, lands on the LinkedIn importer of the sign-in
 * flow and creates the profile by hand (names, title, company and a photo picked, cropped and uploaded), or fills
 * the form from LinkedIn (WebOAuthActivity and social.LinkedIn against the LinkedIn stand-in), and a LinkedIn
 * sign-in the member refuses leaves the form as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateProfileTest {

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

    /** Settles until a screen of that type is on top (the event set-up pauses between its calls), at most a minute. */
    private Activity await(Class<? extends Activity> type) {
        // Wall-clock deadline. If it passes, the assertion below names the screen actually on top.
        long end = System.currentTimeMillis() + 60_000;
        Activity screen = mHost.settle();
        while (screen.getClass() != type && System.currentTimeMillis() < end) {
            screen = mHost.settle();
        }
        assertEquals(type, screen.getClass());
        return screen;
    }

    /** Signs up with a new e-mail (open registration), picks the event and waits for the profile step. */
    private Activity signUp(String email) {
        Activity screen = mHost.launch();
        ((EditText) screen.findViewById(R.id.emailAddress)).setText(email);
        screen.findViewById(R.id.submit_button).performClick();
        ListView events = (ListView) await(SignInEventPickerActivity.class).findViewById(R.id.event_picker_list);
        // Picks the first event in the picker.
        events.performItemClick(events.getChildAt(0), 0, events.getItemIdAtPosition(0));
        return await(LinkedInProfileActivity.class);
    }

    /** Taps the action bar's "Done" once it is enabled; the clock moves on meanwhile (Picasso delivers in batches). */
    private void tapDone(Activity screen) {
        View done = doneButton(screen.getWindow().getDecorView());
        // At most 20 rounds of 300 ms, that is 6 s of looper time.
        for (int i = 0; i < 20 && !done.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            mHost.settle();
        }
        // performClick returns true only if a click listener ran.
        assertTrue(done.performClick());
    }

    private static View doneButton(View view) {
        if (view instanceof ActionMenuItemView && "Done".contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = doneButton(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static JsonObject serverUser(String email) {
        for (JsonElement user : sServer.getRecords("Users")) {
            if (email.equals(user.getAsJsonObject().get("EmailAddress").getAsString())) return user.getAsJsonObject();
        }
        throw new AssertionError("No user " + email);
    }

    @Test
    public void createsTheProfileByHandWithAPhoto() throws Exception {
        signUp("nora@example.com").findViewById(R.id.manual_create_textview).performClick();
        Activity form = await(CreateProfileActivity.class);
        ((EditText) form.findViewById(R.id.first_name_editText)).setText("Nora");
        ((EditText) form.findViewById(R.id.last_name_editText)).setText("Quist");
        ((EditText) form.findViewById(R.id.title_editText)).setText("Engineer");
        ((EditText) form.findViewById(R.id.company_editText)).setText("Grid Works");

        // The photo: "from the memory card" in the picker's dialog; the gallery answers with a JPEG file
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.profile_pic_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The gallery request is only recorded; receiveResult below answers it.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File jpeg = new File(form.getCacheDir(), "portrait.jpg");
        Bitmap portrait = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        portrait.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A real 64×64 JPEG, so the bytes uploaded and later fetched are a JPEG file.
            portrait.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        tapDone(await(CropFragmentActivity.class));
        await(CreateProfileActivity.class);
        // Up to 50 settles, until the server's ImageUrl ends in .jpg. If it never does, the later
        // assertions fail.
        for (int i = 0; i < 50 && !serverUser("nora@example.com").get("ImageUrl").getAsString().endsWith(".jpg"); i++) {
            mHost.settle(); // the upload (ImageUploadService) and its broadcast back to the form
        }
        // One more settle so the form receives the upload's broadcast.
        mHost.settle();

        tapDone(form);
        await(MainTabActivity.class);
        JsonObject user = serverUser("nora@example.com");
        // IsProfileSetup is compared as the string "true".
        assertEquals(Arrays.asList("Nora", "Quist", "Engineer", "Grid Works", "true"), Arrays.asList(
                user.get("FirstName").getAsString(), user.get("LastName").getAsString(), user.get("Title").getAsString(),
                user.get("Company").getAsString(), user.get("IsProfileSetup").getAsString()));
        String photoUrl = user.get("ImageUrl").getAsString();
        assertTrue(photoUrl, photoUrl.startsWith(sServer.getBaseUrl() + "/files/images/"));
        try (InputStream in = new URL(photoUrl).openStream()) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the server kept the uploaded JPEG.
            assertEquals(Arrays.asList(0xFF, 0xD8), Arrays.asList(in.read(), in.read()));
        }
    }

    /** Plays the WebView's part: LinkedIn's page sends it to that URL, which the app loads and which then loads. */
    private static void redirect(WebView webView, String url) {
        // Page-load callbacks first, then the redirect, in the order a WebView gives them.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void importsTheProfileFromLinkedIn() throws Exception {
        signUp("lovelace@example.com").findViewById(R.id.linkedin_button).performClick();
        WebView webView = (WebView) await(WebOAuthActivity.class).findViewById(R.id.webOAuthView);
        // The member is signed in to the LinkedIn stand-in and approves: its authorization page redirects at once
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // HttpURLConnection follows redirects by default. The Location header must be read here
        // instead and handed to the app's WebViewClient.
        authorize.setInstanceFollowRedirects(false);
        // A 302 at once means the authorization page approved without a login page.
        assertEquals(302, authorize.getResponseCode());
        redirect(webView, authorize.getHeaderField("Location"));

        Activity form = await(CreateProfileActivity.class);
        assertTrue(ActivityHost.visibleTexts(form).containsAll(Arrays.asList(
                "Imported from LinkedIn", "Ada", "Lovelace", "Analyst", "Analytical Engines")));
    }

    @Test
    public void aRefusedLinkedInSignInLeavesTheFormAsItWas() {
        signUp("turing@example.com").findViewById(R.id.linkedin_button).performClick();
        WebView webView = (WebView) await(WebOAuthActivity.class).findViewById(R.id.webOAuthView);
        // The callback carries an error in place of a code, with WebOAuthActivity's STATE_CODE as
        // the state.
        redirect(webView, RuntimeEnvironment.getApplication().getString(R.string.linkedin_api_url)
                + "callback?error=user_cancelled_authorize&state=" + WebOAuthActivity.STATE_CODE);

        Activity form = await(CreateProfileActivity.class);
        assertEquals("turing", ((EditText) form.findViewById(R.id.first_name_editText)).getText().toString());
        // LinkedIn is still offered and nothing shows as connected.
        assertEquals(View.VISIBLE, form.findViewById(R.id.linkedin_button).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.connected_to_linkedin_view).getVisibility());
    }
}
