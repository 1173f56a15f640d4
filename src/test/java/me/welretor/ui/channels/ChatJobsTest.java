/*
 * Drives the chat screens end to end under Robolectric against one StandInServer that every test
 * in the class shares. The server is started once before the class and stopped after it. Each test
 * signs in through SignIn and moves between screens with the ActivityHost. It then checks results
 * in two places: the texts visible on screen and the records the server stored in Rooms,
 * ChatMessages and Blocks. Other users act by posting straight to the chat REST endpoint over
 * HTTP, so their messages reach the app only through the server. Because server state carries over
 * between tests, records are always looked up by content rather than by position.
 */
package me.welretor.ui.channels;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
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
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import me.welretor.R;
import me.welretor.Screens;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.channels.topicchannel.TopicListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Against the stand-in servers, signed in as Ada: a topic channel from the Channels list is joined, a
 * message posted there reaches the chat server and shows, one Grace posts arrives through the chat socket and
 * shows in the open room, and the channel's info leaves it; from the Messages list a new conversation goes to an
 * attendee picked from the list, his reply arrives, and his picture's card blocks him (the server then refuses
 * his messages) and unblocks him; a session's Channel tab gets the session's room from the server, where Ada
 * joins and posts. (The per-room notification setting, ChannelStateManager's, has no control on any screen.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatJobsTest {

    /**
     * Static so that the one server outlives each test instance; JUnit creates a new instance per
     * test method, which also gives each test a fresh ActivityHost in mHost.
     */
    private static StandInServer sServer;
    private final ActivityHost mHost = new ActivityHost();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new StandInServer().start();
        sServer.addGridEntry("Messages", "people.png", "dd://messages");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** Opens the More menu's entry of that title; returns the screen it opened. */
    private Activity openMoreEntry(MainTabActivity main, String title) {
        return Screens.openMoreEntry(mHost, main, title);
    }

    /** Types the text in the room's box and sends it. */
    private void send(Activity room, String text) {
        ((EditText) room.findViewById(R.id.input_msg_text)).setText(text);
        // settle() runs before returning, so callers can look up the server's record of the
        // message right after send.
        room.findViewById(R.id.message_post_button).performClick();
        mHost.settle();
    }

    /** Another user's message, straight to the chat REST stand-in (which takes the caller from oauth_token). */
    private static int postAs(String userId, String roomId, String text) throws Exception {
        // The user id goes in as oauth_token, which the server takes as the caller, so any user
        // can post without signing in; the URL is the base URL plus /chat/chat/ and the room id.
        HttpURLConnection post = (HttpURLConnection) new URL(sServer.getBaseUrl() + "/chat/chat/" + roomId
                + "?oauth_token=" + userId).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        // The text is pasted into the JSON as is, so it must hold no quotes or backslashes; for
        // "Glad you liked it" the body is {"message":{"type":"text","text":"Glad you liked it"}}.
        post.getOutputStream().write(("{\"message\":{\"type\":\"text\",\"text\":\"" + text + "\"}}").getBytes("UTF-8"));
        // Returns only the HTTP status without reading a body; the tests expect 200 from a member
        // and 400 once the sender is blocked.
        return post.getResponseCode();
    }

    /** The server's record of that collection whose field has that value. */
    private static JsonObject record(String collection, String field, String value) {
        // Linear scan that returns the first match; the has() check skips records without the
        // field before getAsString is called on it.
        for (JsonElement e : sServer.getRecords(collection)) {
            if (e.getAsJsonObject().has(field) && value.equals(e.getAsJsonObject().get(field).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // No match fails the test, and the message carries the whole collection to show what the
        // server holds.
        throw new AssertionError("No " + field + " " + value + " in " + sServer.getRecords(collection));
    }

    /** The server's record of the chat message with that text. */
    private static JsonObject message(String text) {
        // Unlike record, this reads the nested Data.Body, so every ChatMessages record must carry
        // it; the first equal text wins, so message texts must stay unique across all tests
        // sharing the server.
        for (JsonElement e : sServer.getRecords("ChatMessages")) {
            if (text.equals(e.getAsJsonObject().getAsJsonObject("Data").get("Body").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("No message " + text + " in " + sServer.getRecords("ChatMessages"));
    }

    private static boolean isMember(String roomId, String userId) {
        // Membership is a substring test on the JSON text of Members: for ["1001","1003"] a search
        // for 1003 wrapped in quotes matches, and the quotes keep 100 from matching inside 1001.
        return record("Rooms", "Id", roomId).getAsJsonArray("Members").toString().contains("\"" + userId + "\"");
    }

    private static void assertShows(Activity screen, String... texts) {
        for (String text : texts) {
            // contains needs a whole visible text equal to the argument, not a substring;
            // visibleTexts is called again for the failure message so it lists everything shown.
            assertTrue(text + " not in " + ActivityHost.visibleTexts(screen), ActivityHost.visibleTexts(screen).contains(text));
        }
    }

    @Test
    public void aTopicChannelIsJoinedPostedInHearsFromOthersAndIsLeft() throws Exception {
        MainTabActivity channels = (MainTabActivity) openMoreEntry(SignIn.signIn(mHost), "Channels");
        // The Channels entry opens a MainTabActivity, and its current fragment must be the topic
        // list.
        assertEquals(TopicListFragment.class, channels.getCurrentFragment().getClass());
        assertShows(channels, "Offshore wind", "Talk about turbines at sea.", "2 members");
        ((RecyclerView) channels.findViewById(R.id.topic_list_recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // settle() returns the activity now on top, here the room opened by clicking the first
        // topic row.
        MainTabActivity room = (MainTabActivity) mHost.settle();
        assertEquals(MessagingActivity.class, room.getClass());
        assertShows(room, "Offshore wind", "Join");

        room.findViewById(R.id.topic_join_button).performClick();
        mHost.settle();
        // Joining is checked on the server, not on screen: room 7002 must now list user 1001.
        assertTrue(isMember("7002", "1001"));
        send(room, "Any floating turbines here?");
        // The sent message is found by its text and must belong to room 7002.
        assertEquals("7002", message("Any floating turbines here?").get("RoomId").getAsString());
        // User 1002 posts into the same room; 200 means the server accepted the post.
        assertEquals(200, postAs("1002", "7002", "Yes, come to booth B12."));
        mHost.settle();
        // After one settle, the other user's message and name appear in the room that is already
        // open, without reopening it.
        assertShows(room, "Grace Hopper", "Yes, come to booth B12.");
        // once: the sent message took the server's index, so the fetched copy replaced it
        assertEquals(1, Collections.frequency(ActivityHost.visibleTexts(room), "Any floating turbines here?"));

        // The info screen opens through the toolbar's menu action rather than by clicking a view.
        room.getMainToolbar().getMenu().performIdentifierAction(R.id.w3chat_menu_channel_info, 0);
        Activity info = mHost.settle();
        assertShows(info, "Talk about turbines at sea.", "Leave");
        // This button reads Leave while the user is a member; clicking it leaves, and afterwards
        // it reads Join.
        info.findViewById(R.id.channel_info_join_button).performClick();
        mHost.settle();
        assertFalse(isMember("7002", "1001"));
        assertShows(info, "Join");
        // back() returns the room screen, which keeps the earlier messages and now offers Join
        // again.
        assertShows(mHost.back(), "Yes, come to booth B12.", "Join");
    }

    @Test
    public void aConversationWithAChosenAttendeeWhoIsBlockedAndUnblocked() throws Exception {
        // This More entry exists only because startServer added it; the list already shows a
        // conversation the server holds.
        Activity rooms = openMoreEntry(SignIn.signIn(mHost), "Messages");
        assertShows(rooms, "Grace Hopper", "Yes, after the keynote.");
        rooms.findViewById(R.id.button_floating_action).performClick();
        Activity people = mHost.settle();
        assertEquals(ChannelsAttendeeListActivity.class, people.getClass());
        AbsListView list = (AbsListView) people.findViewById(R.id.base_list_list);
        // Only rows that are laid out are searched, so the attendee must be visible without
        // scrolling; the adapter position is the child index plus getFirstVisiblePosition. If no
        // row matches, nothing is clicked and the next assertion fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Alan Turing".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.user_list_item_text)).getText())) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        Activity conversation = mHost.settle();
        assertEquals(MessagingActivity.class, conversation.getClass());
        assertShows(conversation, "Alan Turing");
        send(conversation, "Hello Alan, about the keynote");
        // The new room's id is not known in advance, so it is read from the record of the message
        // just sent.
        String roomId = message("Hello Alan, about the keynote").get("RoomId").getAsString();
        // The new room holds exactly the two users, in the order 1001 then 1003.
        assertEquals("[\"1001\",\"1003\"]", record("Rooms", "Id", roomId).get("Members").toString());
        assertEquals(200, postAs("1003", roomId, "Glad you liked it"));
        mHost.settle();
        assertShows(conversation, "Hello Alan, about the keynote", "Glad you liked it");

        conversation.findViewById(R.id.chat_profile_pic_view).performClick();
        mHost.settle();
        // The card is kept in a variable because the next getLatestDialog returns the confirmation
        // AlertDialog opened by the block click.
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Alan Turing", ((TextView) card.findViewById(R.id.profile_name)).getText().toString());
        card.findViewById(R.id.block).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.settle();
        assertEquals("Blocked", ((TextView) card.findViewById(R.id.block_button_text)).getText().toString());
        // Blocking writes a Blocks record for 1003 with IsDisabled false, and from then on the
        // server refuses that user's posts.
        assertFalse(record("Blocks", "BlockedId", "1003").get("IsDisabled").getAsBoolean());
        assertEquals(400, postAs("1003", roomId, "Are you there?"));
        // A second click unblocks with no confirmation; the same record stays, and IsDisabled
        // becomes true.
        card.findViewById(R.id.block).performClick();
        mHost.settle();
        assertEquals("Block", ((TextView) card.findViewById(R.id.block_button_text)).getText().toString());
        assertTrue(record("Blocks", "BlockedId", "1003").get("IsDisabled").getAsBoolean());

        card.dismiss();
        // The card is dismissed first; two backs pass the attendee list and reach the
        // conversations list, which now shows the new conversation beside the earlier one.
        mHost.back(); // to the attendees
        assertShows(mHost.back(), "Alan Turing", "Glad you liked it", "Grace Hopper");
    }

    @Test
    public void aSessionsChannelTabOpensTheSessionsRoom() {
        MainTabActivity session = (MainTabActivity) mHost.start(RouteHelper.getIntentFromRoute("dd://item/201", SignIn.signIn(mHost), null));
        ((TabLayout) session.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tab index 1 is the Channel tab; selecting it makes the app fetch the session's room from
        // the server.
        mHost.settle();
        // The room is found by its ItemId 201, and the next line requires its type to be SESSION.
        String roomId = record("Rooms", "ItemId", "201").get("Id").getAsString();
        assertEquals("SESSION", record("Rooms", "Id", roomId).get("Type").getAsString());
        // The join button and the message box sit inside the session screen itself, so send works
        // on it like on a room.
        session.findViewById(R.id.topic_join_button).performClick();
        mHost.settle();
        assertTrue(isMember(roomId, "1001"));
        send(session, "Slides please?");
        assertEquals(roomId, message("Slides please?").get("RoomId").getAsString());
        assertShows(session, "Slides please?");
    }
}
