/*
 * Runs the poll micro app under Robolectric against one server started for the whole class,
 * driving screens through a per-test ActivityHost. The helpers read state back from two sides:
 * results turns the poll screen's answer rows into comparable strings, openCard finds a named
 * poll's card in the list and taps its action, and record looks up what the server stored. The
 * server must be started, with its Polls grid entry added, before sign-in, because the test
 * reaches the list through that entry.
 */
package me.welretor.ui.poll;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Against the stand-in servers, signed in as Ada: the POLL micro app lists the event's polls as cards (one
 * not open yet, one open, one closed); she answers the open one (polls/{id}/responses), earns its points, and the
 * poll then shows its results with her answer counted, as its card and its route (dd://poll/{id}) do afterwards;
 * the closed poll shows its results only. (A session's polls tab is in ItemJobsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class PollJobsTest {

    /**
     * Static so it outlives each test instance; its records accumulate across every test in the
     * class until it is stopped after all of them.
     */
    private static StandInServer sServer;
    /**
     * JUnit makes a new instance per test method, so each test starts with an empty activity
     * stack.
     */
    private final ActivityHost mHost = new ActivityHost();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new StandInServer().start();
        // The title "Polls" is what openMoreEntry looks up, so the test depends on this entry
        // existing before sign-in.
        sServer.addGridEntry("Polls", "poll.png", "dd://poll");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** The poll screen's answers, each as "name percent". */
    private static List<String> results(Activity poll) {
        LinearLayout answers = (LinearLayout) poll.findViewById(R.id.poll_fragment_answers);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < answers.getChildCount(); i++) {
            View row = answers.getChildAt(i);
            TextView percent = (TextView) row.findViewById(R.id.poll_answer_percent);
            // A percent view that is not VISIBLE is written as "-", so "Panels -" means the row
            // shows no result yet, as on a poll not answered.
            rows.add(((TextView) row.findViewById(R.id.poll_answer_name)).getText() + " "
                    + (percent.getVisibility() == View.VISIBLE ? percent.getText() : "-"));
        }
        return rows;
    }

    /** Taps the action of the card of that poll. */
    private Activity openCard(Activity list, String pollName) {
        View card = Screens.find(list.getWindow().getDecorView(), pollName);
        // Every card shares the action button's id, so the search climbs from the matched title to
        // its enclosing PollCard and then looks for the button only inside it.
        while (!(card instanceof me.welretor.ui.cards.PollCard)) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.poll_card_action_button).performClick();
        return mHost.settle();
    }

    @Test
    public void adaAnswersAnOpenPollAndSeesItsResultsAsTheClosedOneShowsOnlyResults() {
        MainTabActivity polls = (MainTabActivity) Screens.openMoreEntry(mHost, SignIn.signIn(mHost), "Polls");
        assertEquals(PollListFragment.class, polls.getCurrentFragment().getClass());
        List<String> texts = ActivityHost.visibleTexts(polls);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Which energy source grows most by 2040?",
                "Which talk format do you prefer?", "Answer the poll", "1 person just took this poll",
                "Was the opening party fun?", "Polling closed", "View results")));
        // In visible order, the text just before the not-yet-open question is that card's status
        // line.
        assertTrue(texts.toString(), texts.get(texts.indexOf("Which energy source grows most by 2040?") - 1).startsWith("Polling will begin in"));

        Activity poll = openCard(polls, "Which talk format do you prefer?");
        assertEquals(PollFragmentActivity.class, poll.getClass());
        assertEquals(View.VISIBLE, poll.findViewById(R.id.poll_fragment_submit).getVisibility());
        assertEquals(Arrays.asList("Panels -", "Workshops -", "Demos -"), results(poll));
        Screens.click(mHost, poll.findViewById(R.id.poll_fragment_answers), "Panels");
        // The submit view is a container; the clickable element is its inner v3_button.
        poll.findViewById(R.id.poll_fragment_submit).findViewById(R.id.v3_button).performClick();
        Activity card = mHost.settle();
        assertEquals(ConfirmationCardFragmentActivity.class, card.getClass());
        assertTrue(ActivityHost.visibleTexts(card).toString(), ActivityHost.visibleTexts(card).containsAll(Arrays.asList("+5", "Answered a poll")));
        // Ada's answer is the response with user id 1001, and it must name the option she tapped.
        JsonObject answer = record("PollResponses", "UserId", "1001");
        assertEquals("8902", answer.get("OptionId").getAsString());

        assertEquals(poll, mHost.back());
        // Two responses now exist, the earlier person's and hers, one for Panels and one for
        // Workshops: 1 of 2 gives 50% each, and Demos has 0 of 2.
        assertEquals(Arrays.asList("Panels 50%", "Workshops 50%", "Demos 0%"), results(poll));
        assertEquals(View.GONE, poll.findViewById(R.id.poll_fragment_submit).getVisibility());
        assertEquals(polls, mHost.back());
        assertTrue(ActivityHost.visibleTexts(polls).containsAll(Arrays.asList("You and 1 person completed this poll")));
        assertEquals(Arrays.asList("Panels 50%", "Workshops 50%", "Demos 0%"),
                results(mHost.start(RouteHelper.getIntentFromRoute("dd://poll/8901", polls, null))));
        // Closes the route's screen so the list is on top again for the next openCard.
        mHost.back();

        Activity closed = openCard(polls, "Was the opening party fun?");
        assertTrue(ActivityHost.visibleTexts(closed).contains("Polling closed"));
        // 100% for Yes means every stored response to the closed poll chose Yes.
        assertEquals(Arrays.asList("Yes 100%", "No 0%"), results(closed));
        assertEquals(View.GONE, closed.findViewById(R.id.poll_fragment_submit).getVisibility());
    }

    /**
     * Returns the first record in the collection whose field, read as a string, equals the value.
     */
    private static JsonObject record(String collection, String key, String value) {
        for (JsonElement record : sServer.getRecords(collection)) {
            if (value.equals(record.getAsJsonObject().get(key).getAsString())) {
                return record.getAsJsonObject();
            }
        }
        // The message lists the whole collection so a failure shows what the server actually
        // holds.
        throw new AssertionError("No " + collection + " with " + key + " " + value + " in " + sServer.getRecords(collection));
    }
}
