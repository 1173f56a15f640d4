/*
 * Drives the post screen end to end in two tests. One posts from the feed, cross-posted to the
 * social networks and tagged at a session. The other posts a shared image after it is cropped,
 * with an @mention and an exhibitor tag. One StandInServer, started for the whole class with the
 * three social plugins turned on in the event settings, answers the app. post() presses the
 * toolbar's post action, and record() reads back what the server stored. ActivityHost moves
 * between activities and lets queued work run with settle().
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.Screens;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.image.CropFragmentActivity;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity;
import me.welretor.ui.phone.ItemsWithDescriptionFragmentActivity;
import me.welretor.ui.phone.SubjectListFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in servers, signed in as Ada: from the feed's button she posts a text tagged with a
 * session (an empty post is refused first), cross-posted to Twitter, Facebook and LinkedIn through their stand-ins
 * (LinkedIn's web sign-in first); the confirmation card
 * shows the points and the feed the new post. And an image shared to the app from another one (ACTION_SEND) is
 * cropped, posted with an @mention picked from the suggestions, tagged at an exhibitor (Exhibitors, then the exhibitor)
 * and uploaded by ImageUploadService.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    private static StandInServer sServer;
    private final ActivityHost mHost = new ActivityHost();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new StandInServer().start();
        // Set once on the shared server, before either test signs in.
        sServer.setEventSetting("SOCIAL_NETWORKS", "FacebookPlugin,TwitterPlugin,LinkedInPlugin");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void adaPostsATaggedUpdateFromTheFeed() throws IOException {
        MainTabActivity main = SignIn.signIn(mHost);
        View button = main.findViewById(R.id.button_floating_action);
        View feed = main.findViewById(R.id.base_list_list);
        // Compares the button's top-left corner with half the feed's size, so this holds only if
        // that corner lies in the feed's lower-right quarter.
        assertTrue(button.getLeft() > feed.getWidth() / 2 && button.getTop() > feed.getHeight() / 2); // bottom right
        button.performClick();
        Activity update = mHost.settle();
        assertEquals(UpdateFragmentActivity.class, update.getClass());
        assertEquals(update.getString(R.string.im_at), ((TextView) update.findViewById(R.id.update_locate)).getText().toString());
        // The text box is still empty here, so this first post is refused with a toast.
        post(update);
        assertEquals(update.getString(R.string.nothing_to_post), ShadowToast.getTextOfLatestToast());

        ((EditText) update.findViewById(R.id.update_text)).setText("Off to the keynote #expo2030");
        update.findViewById(R.id.update_twitter).performClick(); // connects the account through the stand-in
        mHost.settle();
        update.findViewById(R.id.update_twitter).performClick(); // and turns the toggle on
        update.findViewById(R.id.update_facebook).performClick();
        mHost.settle();
        update.findViewById(R.id.update_linkedin).performClick();
        // The LinkedIn button opens a web sign-in screen, and settle returns it so its WebView can
        // be reached.
        WebView webView = (WebView) mHost.settle().findViewById(R.id.webOAuthView);
        // Ada is signed in to the LinkedIn stand-in and approves: its authorization page redirects at once
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be handed to the
        // WebView client by hand, in place of a real page load.
        authorize.setInstanceFollowRedirects(false);
        assertEquals(302, authorize.getResponseCode());
        // The page-load callbacks run first; the redirect target then goes to
        // shouldOverrideUrlLoading, where the app takes the result of the sign-in, and the update
        // screen must be on top again.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, authorize.getHeaderField("Location"));
        assertEquals(update, mHost.settle());
        // The locate button fills the objects container with choices. Picking the session entry
        // opens the session list, and picking a session there returns to the update screen with
        // the session's title in the locate field.
        update.findViewById(R.id.update_locate).performClick();
        mHost.settle();
        Activity sessions = Screens.click(mHost, update.findViewById(R.id.update_objects_container), "Check in to a session?");
        assertEquals(HyveItemsWithTimingsFragmentActivity.class, sessions.getClass());
        assertEquals(update, Screens.click(mHost, sessions.findViewById(R.id.base_list_list), "Floating Wind Farms"));
        assertEquals("Floating Wind Farms", ((TextView) update.findViewById(R.id.update_locate)).getText().toString());

        post(update);
        // Posting opens the confirmation card, which must show the +10 points.
        Activity card = mHost.settle();
        assertEquals(ConfirmationCardFragmentActivity.class, card.getClass());
        assertTrue(ActivityHost.visibleTexts(card).toString(), ActivityHost.visibleTexts(card).contains("+10"));
        // The post is found by its text; SourceId 1001 and TargetItemId 202 tie it to the poster
        // and to the session chosen above.
        JsonObject post = record("Activities", "Notes", "Off to the keynote #expo2030");
        assertEquals("1001", post.get("SourceId").getAsString());
        assertEquals("202", post.get("TargetItemId").getAsString());
        assertEquals("2", record("OAuthTokens", "UserId", "1001").get("Partner").getAsString()); // Twitter
        List<String> logs = new ArrayList<>();
        // The two other networks' handlers only log what they would have sent, so those log
        // messages are checked; the LinkedIn share reaches the server and is counted there.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) logs.add(log.msg);
        assertTrue(logs.contains("Twitter stand-in, not sent for @user1001: \"Off to the keynote #expo2030\""));
        assertTrue(logs.contains("Facebook stand-in, not sent: \"Off to the keynote #expo2030\""));
        assertEquals(1, sServer.getLinkedInShareCount());

        mHost.back();
        // Back from the card returns to the same main activity, and await waits until the new
        // post's text appears in its feed.
        assertEquals(main, mHost.await(MainTabActivity.class, "Off to the keynote #expo2030"));
    }

    @Test
    public void aSharedImageIsCroppedPostedAndUploaded() throws IOException {
        MainTabActivity main = SignIn.signIn(mHost);
        // A 64x64 green PNG is written to the cache directory, so the share intent has a real file
        // URI to pass on.
        File png = new File(main.getCacheDir(), "stand.png");
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(png)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The share intent names UpdateFragmentActivity directly, and starting it shows the crop
        // screen first.
        Intent share = new Intent(Intent.ACTION_SEND).setClass(main, UpdateFragmentActivity.class)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png));
        Activity crop = mHost.start(share);
        assertEquals(CropFragmentActivity.class, crop.getClass());
        Toolbar cropBar = (Toolbar) crop.findViewById(R.id.toolbar);
        // Waits until the done item is enabled, for at most 20 settles, then presses it whatever
        // its state.
        for (int i = 0; i < 20 && !cropBar.getMenu().findItem(R.id.crop_done_menu_item).isEnabled(); i++) {
            mHost.settle(); // the image loads into the cropper
        }
        cropBar.getMenu().performIdentifierAction(R.id.crop_done_menu_item, 0);
        Activity update = mHost.settle();
        assertEquals(UpdateFragmentActivity.class, update.getClass());
        assertEquals(View.VISIBLE, update.findViewById(R.id.update_picture_container).getVisibility());
        MultiAutoCompleteTextView text = (MultiAutoCompleteTextView) update.findViewById(R.id.update_text);
        // Screens.mention types the text and picks the named suggestion, so the @ word is replaced
        // by the full name.
        Screens.mention(mHost, text, "Saving a seat for @Eds", "Edsger Dijkstra");
        text.getText().insert(text.getSelectionEnd(), "near the front"); // typed
        update.findViewById(R.id.update_locate).performClick();
        mHost.settle();
        Activity subjects = Screens.click(mHost, update.findViewById(R.id.update_objects_container), "Check in at an exhibitor?");
        assertEquals(SubjectListFragmentActivity.class, subjects.getClass());
        Activity exhibitors = Screens.click(mHost, subjects.findViewById(R.id.base_list_list), "Exhibitors");
        assertEquals(ItemsWithDescriptionFragmentActivity.class, exhibitors.getClass());
        assertTrue(ActivityHost.visibleTexts(exhibitors).toString(), ActivityHost.visibleTexts(exhibitors).contains("Compiler Corp"));
        // Choosing the exhibitor returns to the update screen, and a toast confirms the tag.
        assertEquals(update, Screens.click(mHost, exhibitors.findViewById(R.id.base_list_list), "Difference Engines Ltd"));
        assertEquals("You tagged Difference Engines Ltd", ShadowToast.getTextOfLatestToast());

        post(update);
        // last = true takes the newest record with SourceId 1001, because the seed already holds
        // earlier posts by this user.
        JsonObject shared = record("Activities", "SourceId", "1001", true);
        assertTrue(shared.toString(), shared.get("Id").getAsString().compareTo("CHK-9") > 0); // a new post, not the seed's
        assertEquals("Saving a seat for @Edsger Dijkstra near the front", shared.get("Notes").getAsString());
        // The mention is stored as a metadata tag. Its StartIndex is the offset of "@": "Saving a
        // seat for " is 18 characters long, so the "@" sits at index 18.
        JsonObject mention = shared.getAsJsonArray("MetadataTags").get(0).getAsJsonObject();
        assertEquals("Mention 8802 at 18", mention.get("Type").getAsString() + " " + mention.get("Value").getAsString()
                + " at " + mention.get("StartIndex").getAsString());
        // 302 is the TargetItemId stored for the exhibitor chosen above.
        assertEquals("302", shared.get("TargetItemId").getAsString());
        for (int i = 0; i < 30 && shared.getAsJsonArray("Images").size() == 0; i++) {
            mHost.settle(); // the upload (ImageUploadService)
        }
        String url = shared.getAsJsonArray("Images").get(0).getAsJsonObject().get("Url").getAsString();
        // The uploaded image's URL must lie under the /files/images/ path of the test server.
        assertTrue(url, url.startsWith(sServer.getBaseUrl() + "/files/images/"));
    }

    private void post(Activity update) {
        ((Toolbar) update.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_update_post, 0);
        mHost.settle();
    }

    private static JsonObject record(String collection, String key, String value) {
        // Keeps the first match.
        return record(collection, key, value, false);
    }

    /** The first (or last) record of the collection whose key has the value. */
    private static JsonObject record(String collection, String key, String value, boolean last) {
        // Every record is scanned. With last false, found is set only while it is null, so the
        // first match is kept; with last true, each later match replaces it. Records that lack the
        // key or hold JSON null are skipped before getAsString is called on them.
        JsonObject found = null;
        for (JsonElement record : sServer.getRecords(collection)) {
            JsonObject o = record.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && value.equals(o.get(key).getAsString()) && (found == null || last)) {
                found = o;
            }
        }
        if (found == null) {
            // No match fails the test and prints the whole collection.
            throw new AssertionError("No " + collection + " with " + key + " " + value + " in " + sServer.getRecords(collection));
        }
        return found;
    }
}
