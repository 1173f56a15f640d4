package me.welretor.ui;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.R;
import me.welretor.Screens;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Against the stand-in servers, signed in as Ada: the activity feed (bottom tab 0) shows the seed's posts as
 * cards and pages in older ones when scrolled to its end; a like and a comment with an @mention go through the job
 * queue to the event API and show on the card and the comments screen; Ada deletes her own post and flags another's.
 * The photo feed shows the posts' photos, pages in more at its end, and a tapped photo opens its post.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedJobsTest {

    /**
     * One server for the class: likes, comments, flags and the deleted post stay for the later
     * tests.
     */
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

    @Test
    public void theFeedPagesInOlderPostsAndTakesALikeAndAComment() {
        MainTabActivity main = SignIn.signIn(mHost);
        AbsListView feed = (AbsListView) main.findViewById(R.id.base_list_list);
        assertNotNull(row(feed, "Come see GridPilot at booth B12 #expo2030"));
        // Reaching this post scrolls the feed to its end, which asks the server for the second
        // page.
        assertNotNull(row(feed, "Who is joining the expo dinner tonight?")); // the second page, asked for at the end of the first

        View card = row(feed, "Come see GridPilot at booth B12 #expo2030");
        card.findViewById(R.id.checkin_info_like_button).performClick();
        mHost.settle();
        // The row is looked up again each time, since rows are rebound after the list changes.
        assertEquals(main.getString(R.string.checkin_info_unlike),
                ((TextView) row(feed, "Come see GridPilot at booth B12 #expo2030").findViewById(R.id.checkin_info_like_button)).getText().toString());
        // CHK-5102 is the GridPilot post; the like is Ada's, user 1001.
        JsonObject like = record("Likes", "ActivityId", "CHK-5102");
        assertEquals("1001", like.get("UserId").getAsString());

        row(feed, "Come see GridPilot at booth B12 #expo2030").findViewById(R.id.checkin_info_comment_button).performClick();
        Activity comments = mHost.settle();
        assertEquals(CheckinCommentsFragmentActivity.class, comments.getClass());
        MultiAutoCompleteTextView text = (MultiAutoCompleteTextView) comments.findViewById(R.id.comments_editText);
        Screens.mention(mHost, text, "Saving a seat for @Eds", "Edsger Dijkstra");
        // Inserted at the cursor, after the space the mention leaves behind the chosen name, which
        // gives "Dijkstra near".
        text.getText().insert(text.getSelectionEnd(), "near the front #expo2030"); // typed
        comments.findViewById(R.id.comments_send_button).performClick();
        mHost.settle();
        JsonObject comment = record("Comments", "ActivityId", "CHK-5102");
        assertEquals("Saving a seat for @Edsger Dijkstra near the front #expo2030", comment.get("Comments").getAsString());
        JsonObject mention = comment.getAsJsonArray("MetadataTags").get(0).getAsJsonObject();
        // StartIndex 18 is the length of "Saving a seat for ", where the '@' stands.
        assertEquals("Mention 8802 at 18", mention.get("Type").getAsString() + " " + mention.get("Value").getAsString()
                + " at " + mention.get("StartIndex").getAsString());
        assertTrue(ActivityHost.visibleTexts(comments).toString(), ActivityHost.visibleTexts(comments).containsAll(Arrays.asList(
                "Ada Lovelace liked this", "Ada Lovelace Saving a seat for @Edsger Dijkstra near the front #expo2030")));
    }

    @Test
    public void adaDeletesHerOwnPostAndFlagsAnothers() {
        MainTabActivity main = SignIn.signIn(mHost);
        AbsListView feed = (AbsListView) main.findViewById(R.id.base_list_list);
        open(feed, "Come see GridPilot at booth B12 #expo2030");
        // The comments screen of Grace's post, opened by open().
        Activity grace = mHost.top();
        menu(grace, R.id.menu_flag_action);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.settle();
        assertEquals(grace.getString(R.string.flagging_statusupdate_complete), ShadowToast.getTextOfLatestToast());
        assertEquals("1001", record("Flags", "ActivityId", "CHK-5102").get("UserId").getAsString());
        mHost.back();

        open(feed, "Ada's first day at the expo");
        Activity own = mHost.top();
        menu(own, R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the delete is confirmed, the comments screen closes and main is on top again.
        assertEquals(main, mHost.settle());
        // The server disables the post rather than removing its record.
        assertTrue(record("Activities", "Id", "CHK-8600").get("IsDisabled").getAsBoolean());
        assertFalse(ActivityHost.visibleTexts(main).contains("Ada's first day at the expo"));
    }

    @Test
    public void thePhotoFeedShowsThePostsPhotosPagesInMoreAndOpensAPost() {
        MainTabActivity main = SignIn.signIn(mHost);
        Activity photos = mHost.start(RouteHelper.getIntentFromRoute("dd://photofeed", main, null));
        AbsListView grid = (AbsListView) photos.findViewById(R.id.base_list_list);
        // The first page brings 50 photos.
        assertEquals(50, grid.getCount()); // the first page
        View button = photos.findViewById(R.id.photo_feed_add_photo);
        // Bottom right: the button's left edge is past half the grid's width and its top past half
        // its height.
        assertTrue(button.getLeft() > grid.getWidth() / 2 && button.getTop() > grid.getHeight() / 2); // bottom right
        assertDrawn((ImageView) grid.getChildAt(0).findViewById(R.id.photo_feed_image));
        // Position 49 is the last of the first page; selecting it asks for the next page, which
        // holds one photo.
        grid.setSelection(49); // scrolled to its end, the second page (the oldest photo) follows
        mHost.settle();
        assertEquals(51, grid.getCount());
        grid.setSelection(0);
        mHost.settle();
        // Position 0 is the newest photo, of CHK-8601.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        Activity post = mHost.settle();
        assertEquals(CheckinCommentsFragmentActivity.class, post.getClass());
        assertTrue(ActivityHost.visibleTexts(post).contains("Grace Hopper")); // CHK-8601, the newest photo
        assertDrawn((ImageView) post.findViewById(R.id.activity_info_image));
    }

    /** A photo that Picasso loads with fit(), which waits for its view to have a size: it is drawn. */
    private static void assertDrawn(ImageView photo) {
        // A height above 0 shows the view was laid out, which fit() needs before it loads.
        assertTrue(photo.getHeight() > 0);
        assertNotNull(photo.getDrawable());
    }

    /** Taps the card that shows the text; the comments screen opens. */
    private void open(AbsListView feed, String text) {
        View card = row(feed, text);
        // performItemClick needs the adapter position of the card, not its index among the
        // children.
        int position = feed.getPositionForView(card);
        feed.performItemClick(card, position, feed.getItemIdAtPosition(position));
        assertEquals(CheckinCommentsFragmentActivity.class, mHost.settle().getClass());
    }

    /** Chooses an entry of the screen's toolbar menu (the overflow's too). */
    private void menu(Activity screen, int id) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Lets the action's dialog, toast or next screen show before the caller checks it.
        mHost.settle();
    }

    /** Scrolls the list until a row shows the text (the list pages in more on the way); returns that row. */
    private View row(AbsListView list, String text) {
        // Steps one screenful of rows at a time, at least one so an empty list still ends.
        for (int position = 0; ; position += Math.max(1, list.getChildCount())) {
            for (int i = 0; i < list.getChildCount(); i++) {
                // The rows on screen are checked before any scroll, so a row already shown is
                // returned where it is.
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
            // getCount is read on every pass, because paging in adds rows while the search
            // scrolls.
            if (position >= list.getCount()) {
                return null;
            }
            list.setSelection(position);
            mHost.settle();
        }
    }

    /**
     * Texts of the view and all of its children, skipping any subtree that is not visible.
     */
    private static List<String> texts(View view) {
        List<String> all = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return all;
        }
        if (view instanceof TextView) {
            all.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    /**
     * The first record of the collection whose key holds the value; records without that key are
     * passed over.
     */
    private static JsonObject record(String collection, String key, String value) {
        for (JsonElement record : sServer.getRecords(collection)) {
            if (record.getAsJsonObject().has(key) && value.equals(record.getAsJsonObject().get(key).getAsString())) {
                return record.getAsJsonObject();
            }
        }
        // The whole collection goes in the message so a failure shows what the server did receive.
        throw new AssertionError("No " + collection + " with " + key + " " + value + " in " + sServer.getRecords(collection));
    }
}
