/*
 * Drives the survey screens end to end against one StandInServer for the whole class, then reads
 * the server's records to check what the app sent. The test moves between activities with
 * ActivityHost. It finds the current survey page through page() and its send button through
 * submit(). Each sent answer opens a points card, which closePointsCard checks and leaves before
 * the next step. answerOrNull and answer look up SurveyQuestionResponses by user 1001 and question
 * id, and show scrolls the feed until a card is reached.
 */
package me.welretor.ui;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import me.welretor.R;
import me.welretor.Screens;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Against the stand-in servers, signed in as Ada: the SURVEY micro app ("Feedback") lists the event's global
 * survey; she starts it, answers its multiple-choice page (sendable only once an option is chosen) and its free-text
 * page (an empty answer is refused, nothing sent), each answer sent to surveys/{id}/questions/{id}/responses with its
 * points shown; the finished screen shows and the survey is listed as completed. In the feed, the surveys-to-complete
 * card starts its session's survey, and a face of the satisfaction card sends satisfaction/{id}/responses.
 * (The survey route, dd://survey/{id}/{item}, is in RouteHelperTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {

    /**
     * Started once for the class, so records written here stay on the server for any later test in
     * the class.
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

    /** The page the survey shows. */
    private static View page(Activity survey) {
        ViewPager pager = (ViewPager) survey.findViewById(R.id.pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static View submit(View page) {
        // The view that can be clicked is the v3_button inside the survey_question_submit layout,
        // so enabled state and clicks are checked on that inner view.
        return page.findViewById(R.id.survey_question_submit).findViewById(R.id.v3_button);
    }

    /** The confirmation card on top shows the points of an answer; it is closed. */
    private void closePointsCard() {
        // Each answer's points card opens above the survey page; it must be checked and left with
        // back before the next page can be used.
        Activity card = mHost.top();
        assertEquals(ConfirmationCardFragmentActivity.class, card.getClass());
        assertTrue(ActivityHost.visibleTexts(card).containsAll(Arrays.asList("+5", "Answered a survey question")));
        mHost.back();
    }

    @Test
    public void adaTakesTheGlobalSurveyAndTheFeedsSurveyAndSatisfactionCards() {
        MainTabActivity main = SignIn.signIn(mHost);
        MainTabActivity surveys = (MainTabActivity) Screens.openMoreEntry(mHost, main, "Feedback");
        assertEquals(SurveyListFragment.class, surveys.getCurrentFragment().getClass());
        Activity start = Screens.click(mHost, surveys.getWindow().getDecorView(), "Expo app feedback");
        assertEquals(StartSurveyFragmentActivity.class, start.getClass());
        assertTrue(ActivityHost.visibleTexts(start).containsAll(Arrays.asList("Two questions about this app.", "Start survey")));
        start.findViewById(R.id.start_survey_button).findViewById(R.id.v3_button).performClick();
        // settle lets pending work run and returns the top activity, here the pager opened by the
        // Start survey button.
        Activity survey = mHost.settle();
        assertEquals(SurveyPagerFragmentActivity.class, survey.getClass());

        View choice = page(survey);
        assertTrue(ActivityHost.visibleTexts(survey).contains("How did you hear of the expo?"));
        assertFalse(submit(choice).isEnabled()); // an option is required
        Screens.find(choice, "On the web").performClick();
        submit(choice).performClick();
        mHost.settle();
        closePointsCard();
        // The chosen option reaches the server as a one-element OptionIds array on the answer to
        // question 8912.
        assertEquals("[\"8914\"]", answer("8912").get("OptionIds").toString());

        View text = page(survey);
        assertTrue(ActivityHost.visibleTexts(survey).contains("What should the app do better?"));
        // A send with the empty field gives a toast and writes no record, so answerOrNull rather
        // than answer is used, which would fail the test on absence.
        submit(text).performClick(); // left empty
        assertEquals(survey.getString(R.string.w3polls_enter_an_answer), ShadowToast.getTextOfLatestToast());
        assertNull(answerOrNull("8915"));
        ((EditText) text.findViewById(R.id.survey_question_answer)).setText("A map of the halls");
        submit(text).performClick();
        Activity finished = mHost.settle(); // started after the points card, so above it
        assertEquals("A map of the halls", answer("8915").get("Value").getAsString());
        assertEquals(SurveyFinishedFragmentActivity.class, finished.getClass());
        assertTrue(ActivityHost.visibleTexts(finished).toString(), ActivityHost.visibleTexts(finished).containsAll(Arrays.asList("Survey submitted", "Expo app feedback", "10 points earned!")));
        // Going back from the finished screen uncovers the second answer's points card, which must
        // be closed before the list shows again.
        mHost.back();
        closePointsCard();

        assertEquals(surveys, mHost.top());
        List<String> list = ActivityHost.visibleTexts(surveys);
        // The title must come directly after the "Completed surveys" heading in the visible texts,
        // so the check fails if the survey is still listed among the open ones.
        assertEquals(list.toString(), list.indexOf("Completed surveys") + 1, list.indexOf("Expo app feedback"));
        mHost.back();

        ((me.welretor.bottombar.ToolBar) main.findViewById(R.id.bottom_bar)).selectTabAtPosition(0);
        mHost.settle();
        AbsListView feed = (AbsListView) main.findViewById(R.id.base_list_list);
        show(feed, "How do you like the expo so far?").findViewById(R.id.dd_satisfaction_smiley_4).performClick();
        mHost.settle();
        // get(0) takes the first SatisfactionResponses record; it has to be the rating just sent,
        // with user 1001, satisfaction 8933 and rating 4 from the fourth smiley.
        JsonObject rating = sServer.getRecords("SatisfactionResponses").get(0).getAsJsonObject();
        assertEquals(Arrays.asList("1001", "8933", "4"), Arrays.asList(rating.get("UserId").getAsString(),
                rating.get("SatisfactionId").getAsString(), rating.get("Rating").getAsString()));

        start = Screens.click(mHost, show(feed, "Tidal Power Lab"), "Tidal Power Lab");
        assertEquals(StartSurveyFragmentActivity.class, start.getClass());
        assertTrue(ActivityHost.visibleTexts(start).containsAll(Arrays.asList("Keynote feedback", "Start survey")));
        start.findViewById(R.id.start_survey_button).findViewById(R.id.v3_button).performClick();
        assertTrue(ActivityHost.visibleTexts(mHost.settle()).contains("Which part helped you most?"));
    }

    /** Scrolls the feed until a card shows the text; returns that card. */
    private View show(AbsListView feed, String text) {
        // Steps through the feed one screenful at a time, moving by the visible child count less
        // one. Cards therefore overlap between steps, so a card cut at the bottom is seen whole on
        // the next step. Math.max keeps the step at 1 or more when one child or none shows: with 4
        // children shown, the steps are 0, 3, 6 and so on.
        for (int position = 0; position < feed.getCount(); position += Math.max(1, feed.getChildCount() - 1)) {
            feed.setSelection(position);
            mHost.settle();
            for (int i = 0; i < feed.getChildCount(); i++) {
                if (Screens.find(feed.getChildAt(i), text) != null) {
                    return feed.getChildAt(i);
                }
            }
        }
        // Reaching the end of the feed with no match fails the test and names the text it was
        // looking for.
        throw new AssertionError(text + " not in the feed");
    }

    private static JsonObject answerOrNull(String questionId) {
        // Returns the first response by user 1001 to the question, or null when none was sent.
        for (JsonElement record : sServer.getRecords("SurveyQuestionResponses")) {
            JsonObject o = record.getAsJsonObject();
            if ("1001".equals(o.get("UserId").getAsString()) && questionId.equals(o.get("QuestionId").getAsString())) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject answer(String questionId) {
        JsonObject answer = answerOrNull(questionId);
        // The failure message lists every response record, to show what was sent instead.
        assertNotNull("No answer to " + questionId + " in " + sServer.getRecords("SurveyQuestionResponses"), answer);
        return answer;
    }
}
