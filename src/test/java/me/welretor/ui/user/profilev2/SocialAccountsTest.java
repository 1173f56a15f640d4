package me.welretor.ui.user.profilev2;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.R;
import me.welretor.SignIn;
import me.welretor.WebOAuthActivity;
import me.welretor.activity.MainTabActivity;
import me.welretor.bottombar.ToolBar;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.WebsiteFragmentActivity;
import me.welretor.views.GlobalSearchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in servers, signed in as Ada: on her profile the Facebook and Twitter buttons link her
 * accounts through their stand-ins, and the LinkedIn button through WebOAuthActivity and the LinkedIn stand-in; each
 * link is stored on the event server and shows on its button, and each button then unlinks its account after a
 * confirmation. And on another user's profile each social button opens that user's page on the network.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialAccountsTest {

    /**
     * The order is Facebook, Twitter, LinkedIn; linked() and the page list index by it.
     */
    private static final int[] BUTTONS = {R.id.hero_shot_facebook, R.id.hero_shot_twitter, R.id.hero_shot_linkedin};

    private static StandInServer sServer;
    private final ActivityHost mHost = new ActivityHost();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new StandInServer().start();
        // Set before any sign-in so all three buttons show.
        sServer.setEventSetting("SOCIAL_NETWORKS", "FacebookPlugin,TwitterPlugin,LinkedInPlugin");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** Whether each button shows its account as linked (a linked one is opaque, and a tap unlinks it). */
    private static List<Boolean> linked(Activity profile) {
        List<Boolean> linked = new ArrayList<>();
        for (int button : BUTTONS) {
            // Only exactly full opacity counts as linked; any translucent alpha reads as unlinked.
            linked.add(profile.findViewById(button).getAlpha() == 1f);
        }
        return linked;
    }

    private static String text(JsonObject record, String field) {
        // Both an absent field and JSON null give null, so cleared fields compare as null.
        return record.has(field) && !record.get(field).isJsonNull() ? record.get(field).getAsString() : null;
    }

    /** Ada's social fields on the server: Facebook linked and its account id, Twitter linked, LinkedIn id. */
    private static List<String> adasAccounts() {
        // Assumes Ada is the first Users record.
        JsonObject ada = sServer.getRecords("Users").get(0).getAsJsonObject();
        return Arrays.asList(text(ada, "IsOAuthConnectedToFacebook"), text(ada, "FacebookUserId"),
                text(ada, "IsOAuthConnectedToTwitter"), text(ada, "LinkedInId"));
    }

    /** The links and unlinks the server was told of, each as partner:token (OAuthPartner: 1 Facebook, 2 Twitter, 6 LinkedIn). */
    private static List<String> tokens() {
        List<String> tokens = new ArrayList<>();
        for (JsonElement token : sServer.getRecords("OAuthTokens")) {
            // A missing or null Token prints as "null", so an unlink shows as, for example,
            // "1:null".
            tokens.add(text(token.getAsJsonObject(), "Partner") + ":" + text(token.getAsJsonObject(), "Token"));
        }
        return tokens;
    }

    @Test
    public void adaLinksAndUnlinksHerSocialAccountsOnHerProfile() throws Exception {
        MainTabActivity main = SignIn.signIn(mHost);
        ((ToolBar) main.findViewById(R.id.bottom_bar)).selectTabAtPosition(4);
        mHost.settle();
        ((RecyclerView) main.getCurrentFragment().getView()).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.profile_card).performClick(); // "Manage your profile"
        Activity profile = mHost.settle();
        assertTrue(ActivityHost.visibleTexts(profile).contains("Engine Works"));
        // her own profile: "Edit profile" alone, its button's spinner hidden until it works
        assertEquals(View.GONE, profile.findViewById(R.id.request_meeting_button).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.first_button).findViewById(R.id.v3_button_progress).getVisibility());
        assertEquals(Arrays.asList(false, false, false), linked(profile));

        profile.findViewById(R.id.hero_shot_facebook).performClick();
        mHost.settle();
        profile.findViewById(R.id.hero_shot_twitter).performClick();
        mHost.settle();
        profile.findViewById(R.id.hero_shot_linkedin).performClick();
        WebView webView = (WebView) mHost.settle().findViewById(R.id.webOAuthView);
        // Ada is signed in to the LinkedIn stand-in and approves: its authorization page redirects at once
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed so the 302's Location can be read and handed to the
        // WebViewClient.
        authorize.setInstanceFollowRedirects(false);
        assertEquals(302, authorize.getResponseCode());
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        // The redirect reaches the client as the WebView would pass it, and the client completes
        // the LinkedIn link.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, authorize.getHeaderField("Location"));
        assertEquals(profile, mHost.settle());
        assertEquals(Arrays.asList(true, true, true), linked(profile));
        assertEquals(Arrays.asList("true", "100001001", "true", "li-4711"), adasAccounts());
        // LinkedIn adds no token record; its link shows only as LinkedInId on Ada.
        assertEquals(Arrays.asList("1:facebook-100001001", "2:twitter-user1001"), tokens());

        for (int button : BUTTONS) {
            profile.findViewById(button).performClick();
            // Each unlink asks for confirmation first.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            mHost.settle();
        }
        assertEquals(Arrays.asList(false, false, false), linked(profile));
        assertEquals(Arrays.asList("false", null, "false", null), adasAccounts());
        // Tokens accumulate: the two links, then one null-token unlink for each of partners 1, 2
        // and 6.
        assertEquals(Arrays.asList("1:facebook-100001001", "2:twitter-user1001", "1:null", "2:null", "6:null"), tokens());
    }

    @Test
    public void anotherUsersSocialButtonsOpenTheirPages() {
        MainTabActivity main = SignIn.signIn(mHost);
        ((ToolBar) main.findViewById(R.id.bottom_bar)).selectTabAtPosition(4);
        mHost.settle();
        for (int i = 0; i < main.getMainToolbar().getChildCount(); i++) {
            // Clicking the toolbar's search view opens the search input found below.
            if (main.getMainToolbar().getChildAt(i) instanceof GlobalSearchView) {
                ((GlobalSearchView) main.getMainToolbar().getChildAt(i)).getSearchInputView().performClick();
            }
        }
        mHost.settle();
        ((GlobalSearchView) main.findViewById(R.id.menu_search)).getSearchInputView().setText("Hedy");
        mHost.settle();
        ListView results = (ListView) main.findViewById(R.id.base_list_list);
        int hedy = results.getCount() - 1; // after the "Attendees" section
        results.performItemClick(results.getChildAt(hedy), hedy, results.getItemIdAtPosition(hedy));
        Activity profile = mHost.settle();
        assertEquals(ProfileDisplayFragmentActivity.class, profile.getClass());
        assertTrue(ActivityHost.visibleTexts(profile).contains("Spread Spectrum Labs"));

        String[] pages = {"https://www.facebook.com/100008860", "https://twitter.com/hedylamarr",
                "https://www.linkedin.com/profile/view?id=hedy-lamarr"};
        for (int i = 0; i < BUTTONS.length; i++) {
            profile.findViewById(BUTTONS[i]).performClick();
            Activity page = mHost.settle();
            assertEquals(WebsiteFragmentActivity.class, page.getClass());
            assertEquals(pages[i], page.getIntent().getStringExtra(WebsiteFragmentActivity.ARGS_KEY));
            // Back returns to the profile, so the next button is clicked on it.
            assertEquals(profile, mHost.back());
        }
    }
}
