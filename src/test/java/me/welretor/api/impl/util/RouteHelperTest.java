package me.welretor.api.impl.util;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import java.net.URLEncoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.R;
import me.welretor.SignIn;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.AboutConfirmationFragmentActivity;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.AgendaListFragmentActivity;
import me.welretor.ui.BookmarksFragmentActivity;
import me.welretor.ui.LeaderboardActivity;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.QRCodeActivity;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.WebSiteFragment;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.channels.ChannelsRoomListActivity;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.TopicListActivity;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import me.welretor.ui.meetings.MeetingTabActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ConnectionsFragmentActivity;
import me.welretor.ui.phone.FileLinksListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ItemsWithDescriptionFragmentActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.phone.MicroAppErrorFragmentActivity;
import me.welretor.ui.phone.PhotoFeedFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.phone.WebsiteFragmentActivity;
import me.welretor.ui.poll.PollFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Open any in-app destination from a route. Signed in to the seed event, each dd:// route form that
 * RouteHelper knows gives the intent of its screen, and that screen starts and shows the seed data it names; an
 * http route opens the web screen (a PDF through the document viewer); an unknown, malformed or tt:// route opens
 * the micro-app error screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteHelperTest {

    /**
     * Static, so one server serves every test of the class: created and started in startServer,
     * and stopped once in stopServer after the last test.
     */
    private static StandInServer sServer;
    /**
     * An instance field, so JUnit's new test instance per test method gives each test a fresh host
     * with its own screen stack.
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

    /** Route, the screen it shows, a text of the seed event that screen shows (null: the screen has no text). */
    private static final Object[][] ROUTES = {
            {"dd://item/201", ItemDetailsFragmentActivity.class, "Opening Keynote: Energy After Oil"},
            {"dd://profile/1002", ProfileDisplayFragmentActivity.class, "Compiler Corp"},
            {"dd://checkin/CHK-5101", CheckinCommentsFragmentActivity.class, "Getting ready for the keynote #expo2030"},
            {"dd://activity/CHK-5102", CheckinCommentsFragmentActivity.class, "Come see GridPilot at booth B12 #expo2030"},
            {"dd://activityfeed", ActivityFeedFragmentActivity.class, "Getting ready for the keynote #expo2030"},
            {"dd://topicinfo/100", FileLinksListFragmentActivity.class, "Venue guide"},
            {"dd://update", UpdateFragmentActivity.class, null},
            {"dd://showup/202", ItemDetailsFragmentActivity.class, "Floating Wind Farms"},
            {"dd://survey/700/201", StartSurveyFragmentActivity.class, "Keynote feedback"},
            {"dd://poll/601", PollFragmentActivity.class, "Which energy source grows most by 2040?"},
            {"dd://agenda/100", AgendaListFragmentActivity.class, "Floating Wind Farms"},
            {"dd://hashtag/expo2030", HashtagFeedFragmentActivity.class, "Come see GridPilot at booth B12 #expo2030"},
            {"dd://about", AboutConfirmationFragmentActivity.class, null},
            {"dd://map", MapsActivity.class, null},
            {"dd://leaderboard", LeaderboardActivity.class, "Grace Hopper"},
            {"dd://friends", ConnectionsFragmentActivity.class, "Followers"},
            {"dd://leads", LeadListFragmentActivity.class, "No Leads"},
            {"dd://qrcodescanner", QRCodeActivity.class, null},
            {"dd://users", UsersFragmentActivity.class, null},
            {"dd://topic/101", ItemsWithDescriptionFragmentActivity.class, "Difference Engines Ltd"},
            {"dd://photofeed", PhotoFeedFragmentActivity.class, null},
            {"dd://favorites", BookmarksFragmentActivity.class, "Difference Engines Ltd"},
            {"dd://messages", ChannelsRoomListActivity.class, "Yes, after the keynote."},
            {"dd://channels", TopicListActivity.class, "Offshore wind"},
            {"dd://channels/7002", MessagingActivity.class, "Offshore wind"},
            {"dd://meetings", MeetingTabActivity.class, null},
            {"dd://meetings/M1", MeetingDetailsFragmentActivity.class, "A short demo."},
    };

    /**
     * Rows of ROUTES are checked in table order on one signed-in session, so a failure message
     * names the route through the first assertEquals argument.
     */
    @Test
    public void everyRouteOpensTheScreenItNames() {
        Activity main = SignIn.signIn(mHost);
        for (Object[] row : ROUTES) {
            // Every intent is built from main, never from the screen of the previous row, which is
            // why the unwinding loop below must bring main back to the top first.
            Activity screen = mHost.start(RouteHelper.getIntentFromRoute((String) row[0], main, null));
            assertEquals((String) row[0], row[1], screen.getClass());
            // A null third column means the screen shows no seed text to look for, so only its
            // class is checked.
            if (row[2] != null) {
                assertTrue(row[0] + " shows " + ActivityHost.visibleTexts(screen),
                        ActivityHost.visibleTexts(screen).contains((String) row[2]));
            }
            // A route may leave more than one screen above main; finishing the top one and
            // settling until main is on top again keeps the next row from starting on a stack left
            // by this one.
            while (mHost.top() != main) {
                mHost.top().finish();
                mHost.settle();
            }
        }
        // the showup route checked Ada in to the session before it showed it
        JsonObject showup = sServer.getRecords("ShowUps").get(0).getAsJsonObject();
        assertEquals("1001", showup.get("UserId").getAsString());
        assertEquals("202", showup.get("ItemId").getAsString());
    }

    @Test
    public void anHttpRouteOpensTheWebScreenAndAPdfTheDocumentViewer() throws Exception {
        Activity main = SignIn.signIn(mHost);
        String page = sServer.getBaseUrl() + "/files/pages/about.html";
        String pdf = sServer.getBaseUrl() + "/files/docs/venue-guide.pdf";
        // A plain page is loaded as it is, so the loaded URL equals the route exactly.
        assertEquals(page, loadedUrl(main, page));
        assertTrue(loadedUrl(main, pdf).startsWith(WebSiteFragment.GOOGLE_DOC_EMBED_URL + URLEncoder.encode(pdf, "UTF-8")));
    }

    /** Opens the route, returns the URL its web screen loaded, and closes the screen. */
    private String loadedUrl(Activity main, String route) {
        Activity screen = mHost.start(RouteHelper.getIntentFromRoute(route, main, null));
        assertEquals(WebsiteFragmentActivity.class, screen.getClass());
        // Robolectric's WebView shadow records the argument of the last loadUrl call, which is how
        // the URL is read without any real page load.
        String url = shadowOf((WebView) screen.findViewById(R.id.website_webView)).getLastLoadedUrl();
        screen.finish();
        // Settling after finish returns main to the top, so the second loadedUrl call also starts
        // from the main screen.
        mHost.settle();
        return url;
    }

    @Test
    public void anUnknownMalformedOrTtRouteOpensTheErrorScreen() {
        Activity main = SignIn.signIn(mHost);
        // The four routes cover a screen name RouteHelper lacks, a survey route with one segment
        // where the working form carries two, the tt scheme, and a scheme with nothing after it.
        // These screens are not closed between routes; each intent is still built from main.
        for (String route : new String[] {"dd://nosuchscreen/5", "dd://survey/0", "tt://item/201", "dd:"}) {
            Activity screen = mHost.start(RouteHelper.getIntentFromRoute(route, main, null));
            assertEquals(route, MicroAppErrorFragmentActivity.class, screen.getClass());
            // The expected text comes from the screen's own getString, so the check follows
            // whatever the micro_app_not_available resource holds.
            assertTrue(ActivityHost.visibleTexts(screen).contains(screen.getString(R.string.micro_app_not_available)));
        }
    }
}
