/*
 * Drives the meeting screens through ActivityHost against one server that is started once for the
 * whole class, so meeting records made by one test stay in its memory for the tests that follow.
 * Each test signs in with SignIn, opens screens by route URL and acts on their views. It then
 * checks both the texts on screen and the raw Meetings records, which meeting() reads back from
 * getRecords. The other person's actions go through postAs, and clickRow and find pick list rows
 * by their exact visible text.
 */
package me.welretor.ui.meetings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import me.welretor.R;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in servers: Ada asks Compiler Corp (Grace's exhibitor) for a meeting in one of Grace's
 * free slots; Grace finds Ada's request awaiting her answer, accepts it, then cancels it with a reason, and the app
 * shows it cancelled (gone from her list, "Meeting canceled" when opened by its route); and an invitee who accepts
 * a meeting its requester cancelled meanwhile is told it was cancelled (the server's 10005). The other person's
 * side of each step is posted straight to the stand-in exhibitor API.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

    private static StandInServer sServer;
    /**
     * JUnit makes a new instance for each test method, so each test gets its own ActivityHost
     * while sharing sServer.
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

    /** The other person's side, straight to the stand-in exhibitor API, which takes the caller from oauth_token. */
    private static void postAs(String userId, String pathAndQuery, String json) throws Exception {
        // The oauth_token joins an existing query with & and otherwise starts one with ?. For
        // example, meetings/cancel?meetingid=M1 becomes
        // /exhibitor/meetings/cancel?meetingid=M1&oauth_token=1002, and meetings becomes
        // /exhibitor/meetings?oauth_token=1002.
        HttpURLConnection post = (HttpURLConnection) new URL(sServer.getBaseUrl() + "/exhibitor/" + pathAndQuery
                + (pathAndQuery.contains("?") ? "&" : "?") + "oauth_token=" + userId).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(json.getBytes("UTF-8"));
        // Reading the response code completes the request, and asserting 200 makes a refused post
        // fail at the step that sent it rather than at a later screen check.
        assertEquals(200, post.getResponseCode());
    }

    /**
     * Reads a fresh copy of the Meetings records on every call, so calling it again after an
     * action sees the updated record. The first record whose Description matches wins, so
     * descriptions must differ across the tests of the class.
     */
    private static JsonObject meeting(String description) {
        for (JsonElement meeting : sServer.getRecords("Meetings")) {
            if (description.equals(meeting.getAsJsonObject().get("Description").getAsString())) {
                return meeting.getAsJsonObject();
            }
        }
        // The message lists the whole collection, so a failure shows what was stored when no
        // Description matched.
        throw new AssertionError("No meeting " + description + " in " + sServer.getRecords("Meetings"));
    }

    @Test
    public void adaRequestsAMeetingWithGracesExhibitor() {
        MainTabActivity main = SignIn.signIn(mHost, "ada@example.com", "ada-password");
        // Item 301 is the exhibitor later expected as the meeting's ExhibitorItemID.
        Activity exhibitor = mHost.start(RouteHelper.getIntentFromRoute("dd://item/301", main, null)); // Compiler Corp
        // The request button is a compound view, so the click is sent to its inner v3_button.
        exhibitor.findViewById(R.id.exhibitor_details_request_meeting_button).findViewById(R.id.v3_button).performClick();
        Activity request = mHost.settle();
        assertTrue(ActivityHost.visibleTexts(request).containsAll(Arrays.asList("Meeting with Compiler Corp", "Any booth staff member", "B12")));

        request.findViewById(R.id.request_meeting_time).performClick(); // Grace's free slots, 30 minutes each
        // Takes the first slot in the dialog, which the confirmation below expects to be Tue, May
        // 14, 09:00AM – 09:30AM.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) request.findViewById(R.id.request_meeting_message)).setText("Could you show me GridPilot?");
        request.findViewById(R.id.request_meeting_send_button).performClick();
        assertTrue(ActivityHost.visibleTexts(mHost.settle()).containsAll(Arrays.asList(
                "Request sent", "Your meeting request was sent to Compiler Corp.", "Tue, May 14, 09:00AM – 09:30AM")));

        JsonObject meeting = meeting("Could you show me GridPilot?");
        // RequesterID is the signed-in user 1001, and MemberIds holds only the invitee 1002, not
        // the requester.
        assertEquals("1001", meeting.get("RequesterID").getAsString());
        assertEquals("[\"1002\"]", meeting.get("MemberIds").toString());
        assertEquals("301", meeting.get("ExhibitorItemID").getAsString());
        // The chosen slot is stored as UTC instants in the .000Z form.
        assertEquals("{\"StartTime\":\"2030-05-14T09:00:00.000Z\",\"EndTime\":\"2030-05-14T09:30:00.000Z\"}", meeting.get("Time").toString());
        // Status 0 for the invitee means no answer yet; the next test sees the accept turn it into
        // 1.
        assertEquals("{\"1002\":0}", meeting.get("InviteStatus").toString());
    }

    @Test
    public void graceAcceptsARequestThenCancelsItAndTheAppShowsItCancelled() throws Exception {
        // Posts as user 1001 for 10:00 to 10:30, so the invitee 1002 has a request waiting for her
        // answer when she signs in below.
        postAs("1001", "meetings", "{\"MemberIDs\":[\"1002\"],\"ExhibitorItemID\":\"301\",\"Location\":\"B12\","
                + "\"Description\":\"Shall we talk pricing?\",\"Time\":{\"StartTime\":\"2030-05-14T10:00:00.000Z\",\"EndTime\":\"2030-05-14T10:30:00.000Z\"}}");
        MainTabActivity main = SignIn.signIn(mHost, "grace@example.com", "grace-password");
        Activity list = mHost.start(RouteHelper.getIntentFromRoute("dd://meetings", main, null));
        // The list row is found by its status text, so only a meeting waiting on this user can be
        // opened here.
        clickRow(list.getWindow().getDecorView(), "Awaiting your response");
        Activity details = mHost.settle();
        assertTrue(ActivityHost.visibleTexts(details).containsAll(Arrays.asList("Ada Lovelace", "Shall we talk pricing?", "Accept meeting")));

        details.findViewById(R.id.meeting_details_accept_button).performClick();
        assertTrue(ActivityHost.visibleTexts(mHost.settle()).contains("Status: Confirmed"));
        // The id is read now, so the cancelled meeting can still be opened by its route at the end
        // of the test.
        String meetingId = meeting("Shall we talk pricing?").get("MeetingID").getAsString();
        assertEquals("{\"1002\":1}", meeting("Shall we talk pricing?").get("InviteStatus").toString());

        // The first cancel button only opens the reason field, which must settle before a reason
        // can be typed and sent with cancel_meeting_button.
        details.findViewById(R.id.meeting_details_cancel_button).performClick();
        mHost.settle();
        ((EditText) details.findViewById(R.id.cancel_reason_text)).setText("The booth is closed then");
        details.findViewById(R.id.cancel_meeting_button).performClick();
        assertTrue(ActivityHost.visibleTexts(mHost.settle()).containsAll(Arrays.asList("Meeting canceled", "The other attendees have been told.")));
        // StatusID 1 is how a cancelled meeting is stored, and the reason typed above is kept with
        // it.
        assertEquals(1, meeting("Shall we talk pricing?").get("StatusID").getAsInt());
        assertEquals("The booth is closed then", meeting("Shall we talk pricing?").get("CancelReason").getAsString());

        mHost.back();
        assertFalse(ActivityHost.visibleTexts(mHost.settle()).contains("Awaiting your response")); // gone from the list
        Activity fetched = mHost.start(RouteHelper.getIntentFromRoute("dd://meetings/" + meetingId, main, null));
        assertTrue(ActivityHost.visibleTexts(fetched).contains("Status: Meeting canceled"));
    }

    @Test
    @Config(qualifiers = "fr") // a French device: the meeting's time still reads as the app's texts do, in English
    public void acceptingAMeetingCancelledMeanwhileSaysItIsCancelled() throws Exception {
        MainTabActivity main = SignIn.signIn(mHost, "ada@example.com", "ada-password");
        Activity list = mHost.start(RouteHelper.getIntentFromRoute("dd://meetings", main, null));
        clickRow(list.getWindow().getDecorView(), "Awaiting your response"); // Grace's demo, M1
        Activity details = mHost.settle();
        // The time on screen comes from the meeting record loaded before the cancel is posted
        // below.
        assertTrue(ActivityHost.visibleTexts(details).contains("Tue, May 14, 02:00PM – 02:30PM"));
        // Cancels as 1002 only after the details screen has loaded, so the screen still offers
        // Accept while the server already holds the meeting as cancelled.
        postAs("1002", "meetings/cancel?meetingid=M1", "{\"CancelReason\":\"Double booked\"}");

        details.findViewById(R.id.meeting_details_accept_button).performClick();
        assertTrue(ActivityHost.visibleTexts(mHost.settle()).containsAll(Arrays.asList("Meeting canceled", "This meeting has already been canceled.")));
    }

    /** Clicks the row that shows the text. */
    private static void clickRow(View root, String text) {
        // Climbs from the matching text view through its parents to the first one with a click
        // listener and clicks that. This relies on some ancestor of the text being clickable.
        View view = find(root, text);
        assertNotNull(text + " not shown", view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text. It stops looking
     * at children once a match is found. Every level returns null when its own view is not
     * VISIBLE, so a match counts only if each view on its path is visible.
     */
    private static View find(View view, String text) {
        View found = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return view.getVisibility() == View.VISIBLE ? found : null;
    }
}
