package me.welretor.ui.phone;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowToast;

import me.welretor.R;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.model.Item;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.RatingListFragmentActivity;
import me.welretor.views.DDRatingBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in servers, signed in as Ada: a session, an exhibitor, a speaker and a plain item each
 * open their screen by the item route; a session's polls tab shows its polls and its about page leads to its
 * speaker; and a session's contextual button does what the session's time calls for: bookmark ahead of it, check
 * in while it runs, afterwards its survey or, without one, a rating that then shows in the item's ratings list.
 * A note written on a session shows on it and in the list of all notes, is edited from there, goes out
 * by e-mail ("e-mail my notes"), and is deleted when emptied.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ItemJobsTest {

    /**
     * One server serves the whole class, started before the first test and stopped after the last,
     * so the records it keeps build up across tests rather than being reset for each one.
     */
    private static StandInServer sServer;
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own host and
     * starts with no screens left from another test.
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

    /**
     * The cast holds because each of these item routes opens inside a MainTabActivity; a route
     * that opened another activity type would throw ClassCastException here.
     */
    private MainTabActivity open(MainTabActivity main, String itemId) {
        return (MainTabActivity) mHost.start(RouteHelper.getIntentFromRoute("dd://item/" + itemId, main, null));
    }

    /**
     * Each text is checked on its own, so a failure names the missing text and lists everything
     * visible at that moment.
     */
    private static void assertShows(Activity screen, String... texts) {
        for (String text : texts) {
            assertTrue(text + " not in " + ActivityHost.visibleTexts(screen), ActivityHost.visibleTexts(screen).contains(text));
        }
    }

    /**
     * Depth-first search in child order that prunes any subtree whose root is GONE or INVISIBLE,
     * so hidden copies of a text never match; it returns the first match or null.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the row that shows the text. */
    private Activity click(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        assertTrue(text + " not in " + ActivityHost.visibleTexts(screen), view != null);
        // The matched text view often has no listener of its own, so this climbs to the nearest
        // ancestor that does, such as the row holding it.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return mHost.settle();
    }

    /** The session's contextual button: its text, after a click on it. */
    private String clickContextualButton(Activity session) {
        // The button is looked up inside the contextual_button container, and its text is read
        // only after settling, so it reflects the new state; for example, bookmarking session 201
        // turns it into "Remove from my schedule".
        session.findViewById(R.id.contextual_button).findViewById(R.id.v3_button).performClick();
        mHost.settle();
        return ((TextView) session.findViewById(R.id.contextual_button).findViewById(R.id.v3_button)).getText().toString();
    }

    /**
     * A record counts only if it belongs to user "1001", names the item and is not disabled, so an
     * entry that was later turned off does not pass.
     */
    private static boolean hasRecord(String collection, String itemId) {
        for (JsonElement e : sServer.getRecords(collection)) {
            JsonObject o = e.getAsJsonObject();
            if ("1001".equals(o.get("UserId").getAsString()) && itemId.equals(o.get("ItemId").getAsString()) && !o.get("IsDisabled").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachKindOfItemOpensItsScreenWithTheSeedsData() {
        MainTabActivity main = SignIn.signIn(mHost);
        MainTabActivity session = open(main, "201");
        assertEquals("SessionDetailsFragment", session.getCurrentFragment().getClass().getSimpleName());
        assertShows(session, "Opening Keynote: Energy After Oil", "Time: 9:00 AM - 10:00 AM, May 14", "Location: Hall A",
                "Alan Turing", "Keynote slides");
        // Going back closes the item screen, so the next route opens from the main screen again.
        mHost.back();
        MainTabActivity exhibitor = open(main, "301");
        assertEquals("ExhibitorDetailsFragment", exhibitor.getCurrentFragment().getClass().getSimpleName());
        assertShows(exhibitor, "Compiler Corp", "Booth: B12", "GridPilot");
        mHost.back();
        MainTabActivity speaker = open(main, "402");
        assertEquals("SpeakerDetailsFragment", speaker.getCurrentFragment().getClass().getSimpleName());
        assertShows(speaker, "Mary Somerville", "Physicist, Oxford");
        mHost.back();
        MainTabActivity plain = open(main, "281");
        assertEquals("ItemsDetailsTabFragment", plain.getCurrentFragment().getClass().getSimpleName());
        assertShows(plain, "Hydrogen storage");
    }

    @Test
    public void aSessionShowsItsPollsAndLeadsToItsSpeaker() {
        MainTabActivity session = open(SignIn.signIn(mHost), "202");
        assertShows(session, "About", "Channel", "Polls");
        ((ViewPager) session.findViewById(R.id.session_view_pager)).setCurrentItem(2);
        mHost.settle();
        assertShows(session, "Would you work offshore?");
        ((ViewPager) session.findViewById(R.id.session_view_pager)).setCurrentItem(0);
        mHost.settle();
        MainTabActivity speaker = (MainTabActivity) click(session, "Mary Somerville");
        assertEquals("SpeakerDetailsFragment", speaker.getCurrentFragment().getClass().getSimpleName());
        assertShows(speaker, "Mary Somerville", "Physicist, Oxford");
    }

    @Test
    public void theContextualButtonBookmarksChecksInSurveysOrRatesByTheSessionsTime() {
        MainTabActivity main = SignIn.signIn(mHost);
        assertEquals("Remove from my schedule", clickContextualButton(open(main, "201"))); // ahead
        assertTrue(hasRecord("Favorites", "201"));
        mHost.back();

        // Session 8711 is running now, so the click checks in; this shows as a ShowUps record on
        // the server and the button then offers to post an update.
        assertEquals("Post an update", clickContextualButton(open(main, "8711"))); // on now
        assertTrue(hasRecord("ShowUps", "8711"));
        mHost.back();

        // For 8712 the click opens the survey list instead of changing the button, so the button's
        // text is not read here.
        Activity session = open(main, "8712"); // over, with a survey
        session.findViewById(R.id.contextual_button).findViewById(R.id.v3_button).performClick();
        Activity surveys = mHost.settle();
        assertEquals("SurveyListFragmentActivity", surveys.getClass().getSimpleName());
        assertShows(surveys, "Keynote feedback");
        // Two backs are needed: the first closes the survey list and the second closes the session
        // screen.
        mHost.back();
        mHost.back();

        session = open(main, "8713"); // over, to rate
        session.findViewById(R.id.contextual_button).findViewById(R.id.v3_button).performClick();
        mHost.settle();
        // The rating dialog is whatever dialog was shown last; the stars and comment must be set
        // before the positive button is pressed, because that press sends the rating.
        android.app.AlertDialog rating = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((DDRatingBar) rating.findViewById(R.id.rating_dialog_item_rating)).setRating(4);
        ((EditText) rating.findViewById(R.id.rating_dialog_comment)).setText("Clear and practical");
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.settle();
        assertTrue(hasRecord("Ratings", "8713"));
        assertEquals("You rated this 4 stars", ((TextView) session.findViewById(R.id.contextual_button).findViewById(R.id.v3_button)).getText().toString());

        // Only the id and name are filled in; the list itself shows the ratings that come back
        // from the server, which is why Ada's comment appears there.
        Item item = new Item();
        item.setId("8713");
        item.setName("Heat Pumps Clinic");
        Activity ratings = mHost.start(RatingListFragmentActivity.createIntent(main, item));
        assertShows(ratings, "1 ratings", "Ada Lovelace", "Clear and practical"); // the item's ratings, from the server
    }

    /** Types the note's text on the note screen and taps Done; returns the screen below. */
    private Activity writeNote(String text) {
        // Settling first makes the note screen that the preceding click opened the top screen.
        Activity note = mHost.settle();
        assertEquals("NewNoteActivity", note.getClass().getSimpleName());
        ((EditText) note.findViewById(R.id.new_note_content)).setText(text);
        shadowOf(note).clickMenuItem(R.id.done);
        return mHost.settle();
    }

    @Test
    public void aSessionNoteIsWrittenListedEditedEmailedAndEmptiedAway() {
        MainTabActivity session = open(SignIn.signIn(mHost), "202");
        session.findViewById(R.id.add_note).findViewById(R.id.v3_button).performClick();
        // Done closes the note screen and returns to this same session screen instance, not a new
        // one.
        assertEquals(session, writeNote("Ask about mooring costs"));
        assertShows(session, "Ask about mooring costs");

        session.findViewById(R.id.view_all).performClick();
        Activity notes = mHost.settle();
        assertEquals("NoteCardListFragmentActivity", notes.getClass().getSimpleName());
        assertShows(notes, "All notes", "Floating Wind Farms", "Ask about mooring costs");
        notes.findViewById(R.id.note_card_edit).performClick();
        assertEquals("Ask about mooring costs", ((TextView) mHost.settle().findViewById(R.id.new_note_content)).getText().toString());
        writeNote("Ask about mooring costs and cables");
        assertShows(notes, "Ask about mooring costs and cables");

        shadowOf(notes).clickMenuItem(R.id.share_all_notes);
        mHost.settle();
        View email = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Email to ada@example.com");
        // The e-mail option's grandparent is the list of share choices; the test clicks position
        // 0, so it relies on the e-mail choice being the first row.
        AbsListView sheet = (AbsListView) email.getParent().getParent();
        sheet.performItemClick(sheet.getChildAt(0), 0, sheet.getItemIdAtPosition(0));
        mHost.settle();
        assertEquals(notes.getString(R.string.note_email_sent), ShadowToast.getTextOfLatestToast());
        // Taking the first NoteEmails record is enough because no other test in the class sends
        // notes by e-mail.
        JsonObject sent = sServer.getRecords("NoteEmails").get(0).getAsJsonObject();
        assertEquals("1001", sent.get("UserId").getAsString());
        // The e-mailed note body is the session's title, a newline, then the note's edited text.
        assertEquals("Floating Wind Farms\nAsk about mooring costs and cables", sent.get("Note").getAsString());

        notes.findViewById(R.id.note_card_edit).performClick();
        // Text made only of spaces counts as empty, so the note is deleted and the list shows its
        // empty-state message.
        writeNote("  "); // an emptied note is deleted
        TextView empty = (TextView) notes.findViewById(R.id.empty_list_textview);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getText().toString().startsWith("You have no notes yet."));
    }
}
