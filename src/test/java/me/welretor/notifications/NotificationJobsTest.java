/*
 * Drives the signed-in app through notification flows under Robolectric, with one StandInServer
 * shared by every test in the class. Each test signs in through SignIn and then acts on real views
 * or sends broadcasts. ActivityHost settles the resulting screens and background work, and the
 * test checks what the user sees and, for read state, the server's stored notification records.
 * Push messages go in through receive, which mimics GCM delivery so the app's own receiver and
 * service do the handling. The Robolectric shadow of NotificationManager shows what was posted.
 */
package me.welretor.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import me.welretor.R;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.bottombar.TabItemView;
import me.welretor.bottombar.ToolBar;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in servers, signed in as Ada. In-app notifications: the notifications tab's
 * badge counts the unread ones of her user dump, a tapped one opens its route and is read, "Clear all" reads the
 * rest, each told to the server. Push: GCM's message intent, handed to the manifest's receiver, becomes for each
 * payload type a status-bar notification that opens its screen, or (an app refresh) fetches her data again.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Static and started once per class, so server state changed by one test is seen by the tests
     * that run after it.
     */
    private static StandInServer sServer;
    /**
     * Fresh for each test, since JUnit creates a new instance for every test method.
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

    @Test
    public void theTabCountsUnreadNotificationsWhichOpenTheirRouteAndClearAll() {
        MainTabActivity main = SignIn.signIn(mHost);
        // The badge starts at the number of unread notifications in the signed-in user's data, two
        // here.
        assertEquals("2", badge(main));
        ((ToolBar) main.findViewById(R.id.bottom_bar)).selectTabAtPosition(1);
        // Tab index 1 is the notifications tab, the same child that badge reads.
        mHost.settle();
        // The follow notification's row; opening it should show the follower's profile.
        click(main.getWindow().getDecorView(), "Grace Hopper is now following you: Grace Hopper is now following you.");
        Activity profile = mHost.settle();
        assertEquals(ProfileDisplayFragmentActivity.class, profile.getClass());
        assertTrue(ActivityHost.visibleTexts(profile).contains("Compiler Corp"));
        // IsHidden on the server record is how the test sees that the tap was reported as read.
        assertTrue(notification("N2").get("IsHidden").getAsBoolean());

        // back returns to the main screen, whose badge now counts the one unread notification
        // left.
        assertEquals(main, mHost.back());
        assertEquals("1", badge(main));
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_clear_all, 0);
        // Clear all marks the remaining notification read on the server. With none unread the
        // badge is hidden, so badge returns null.
        mHost.settle();
        assertTrue(notification("N1").get("IsHidden").getAsBoolean());
        assertEquals(null, badge(main));
    }

    /** Extras of a GCM message of each payload type, and the screen its notification opens with a text it shows. */
    private static final Object[][] PUSHES = {
            {"{\"pushNotificationType\":\"0\",\"route\":\"dd://activityfeed\"}", ActivityFeedFragmentActivity.class, "Getting ready for the keynote #expo2030"},
            {"{\"pushNotificationType\":\"1\",\"checkInId\":\"5101\"}", CheckinCommentsFragmentActivity.class, "Getting ready for the keynote #expo2030"},
            {"{\"pushNotificationType\":\"2\",\"checkInId\":\"5102\"}", CheckinCommentsFragmentActivity.class, "Come see GridPilot at booth B12 #expo2030"},
            {"{\"pushNotificationType\":\"3\",\"checkInId\":\"8600\"}", CheckinCommentsFragmentActivity.class, "Ada's first day at the expo"},
            {"{\"pushNotificationType\":\"4\",\"route\":\"dd://item/202\"}", ItemDetailsFragmentActivity.class, "Floating Wind Farms"},
            {"{\"pushNotificationType\":\"5\",\"roomId\":\"7001\",\"messageIndex\":\"1\",\"fromUserId\":\"1002\",\"fromUserName\":\"Grace Hopper\"}", MessagingActivity.class, "Grace Hopper"},
            {"{\"pushNotificationType\":\"6\",\"roomId\":\"7002\"}", MessagingActivity.class, "Offshore wind"},
            {"{\"pushNotificationType\":\"8\",\"meetingId\":\"M1\"}", MeetingDetailsFragmentActivity.class, "A short demo."},
    };

    @Test
    public void eachPushTypeGivesANotificationThatOpensItsScreen() {
        MainTabActivity main = SignIn.signIn(mHost);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Object[] push : PUSHES) {
            // The row's JSON gives the type-specific extras; the title and aps added next are the
            // same for every type.
            JsonObject extras = new com.google.gson.JsonParser().parse((String) push[0]).getAsJsonObject();
            extras.addProperty("title", "Welretor Energy Expo");
            // aps is sent as JSON text. The service parses values starting with a brace into
            // objects, and the notification's text is expected to be the alert inside it.
            extras.addProperty("aps", "{\"alert\":\"Something new for you\"}");
            // Cleared first so that the single notification counted below can only be this push's.
            manager.cancelAll();
            receive(main, extras);
            assertEquals(1, shadowOf(manager).size());
            Notification shown = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("Welretor Energy Expo", shadowOf(shown).getContentTitle().toString());
            assertEquals("Something new for you", shadowOf(shown).getContentText().toString());
            // Starts the notification's saved Intent through the host, opening the same screen a
            // tap would.
            Activity screen = mHost.start(shadowOf(shown.contentIntent).getSavedIntent());
            // The extras text is the failure message, so a failure names the push type.
            assertEquals((String) push[0], push[1], screen.getClass());
            assertTrue(push[0] + " shows " + ActivityHost.visibleTexts(screen), ActivityHost.visibleTexts(screen).contains((String) push[2]));
            // Closes every screen above main so each push starts from the same state.
            while (mHost.top() != main) {
                mHost.top().finish();
                mHost.settle();
            }
        }
        // a title that starts with a brace but is no JSON: the message is dropped
        JsonObject unreadable = new com.google.gson.JsonParser().parse((String) PUSHES[0][0]).getAsJsonObject();
        // Only the title differs from the first row, so the missing notification can only come
        // from that title failing to parse.
        unreadable.addProperty("title", "{Expo} doors open at nine");
        manager.cancelAll();
        receive(main, unreadable);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void anAppRefreshPushFetchesTheUsersNewNotifications() throws Exception {
        MainTabActivity main = SignIn.signIn(mHost);
        String before = badge(main); // (the other tests of this class may have read some)
        // Grace comments on Ada's post: the server keeps a notification for Ada
        HttpURLConnection post = (HttpURLConnection) new URL(sServer.getBaseUrl()
                + "/api/v2/activities/CHK-8600/comments?oauth_token=1002").openConnection();
        // Posts a comment on the signed-in user's post as another user, identified by token 1002,
        // the same id as the chat sender in PUSHES. The 200 response means the server now holds a
        // new unread notification for the signed-in user.
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write("{\"Comments\":\"Welcome, Ada!\"}".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());

        JsonObject extras = new JsonObject();
        // The refresh push carries only its type, "7". It is absent from PUSHES because it posts
        // no status-bar notification.
        extras.addProperty("pushNotificationType", "7");
        receive(main, extras);
        // Expects exactly one more unread than before, counting from 1 when no badge was shown.
        assertEquals(String.valueOf(before == null ? 1 : Integer.parseInt(before) + 1), badge(main));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    /** Hands the manifest's GCM receiver the intent GCM would deliver with the message's data. */
    private void receive(Context context, JsonObject data) {
        // The action and category GCM uses to deliver a message to this package, so the app's
        // registered receiver picks it up.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName());
        for (java.util.Map.Entry<String, JsonElement> extra : data.entrySet()) {
            // Every value is put as a string, which is how GCM data arrives. getAsString works
            // only on JSON primitives, so values must not be nested objects.
            message.putExtra(extra.getKey(), extra.getValue().getAsString());
        }
        context.sendBroadcast(message);
        // settle lets the receiver and the service it starts finish before the caller asserts.
        mHost.settle();
    }

    /** The notifications tab's badge, or null when none shows. */
    private static String badge(MainTabActivity main) {
        // Child 1 of the bottom bar is the notifications tab.
        TextView badge = ((TabItemView) ((ToolBar) main.findViewById(R.id.bottom_bar)).getChildAt(1)).getBadgeTextView();
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private static JsonObject notification(String id) {
        // Scans the server's stored Notifications records for the matching Id.
        for (JsonElement n : sServer.getRecords("Notifications")) {
            if (id.equals(n.getAsJsonObject().get("Id").getAsString())) {
                return n.getAsJsonObject();
            }
        }
        throw new AssertionError("No notification " + id);
    }

    /** Clicks the row that shows the text. */
    private static void click(View root, String text) {
        View view = find(root, text);
        assertTrue(text + " not shown", view != null);
        // Climbs from the matched text to the nearest ancestor with a click listener, typically
        // the row itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first search that stops at the first match. A view that is not VISIBLE yields null
        // for itself and for everything under it, so text inside hidden parts is never found.
        View found = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return view.getVisibility() == View.VISIBLE ? found : null;
    }
}
