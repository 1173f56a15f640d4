/*
 * Exercises the attendee list, follows, and a profile's email message through ActivityHost. Each
 * test gets its own server, started before the test and stopped after it. Each test opens a
 * More-menu entry with Screens, acts on list rows found by row, and checks the texts on screen
 * with assertShows. Server-side effects are read back from getRecords, for example the active
 * follows as "follower->followee" strings.
 */
package me.welretor.ui.people;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.Screens;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.model.User;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.views.CircularPersonView;
import me.welretor.views.GlobalSearchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

    /**
     * A new server per test: start() loads the seed afresh, so the follows, the extra grid entry,
     * the changed setting and the messages of one test never reach another.
     */
    private StandInServer mServer;
    private final ActivityHost mHost = new ActivityHost();

    @Before
    public void startServer() throws Exception {
        mServer = new StandInServer().start();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    private MainTabActivity openMoreEntry(MainTabActivity main, String title) {
        // The cast assumes the chosen More entry opens inside MainTabActivity.
        return (MainTabActivity) Screens.openMoreEntry(mHost, main, title);
    }

    /** The row of a list on the screen that shows the text. */
    private static View row(Activity screen, String text) {
        View row = row(screen.getWindow().getDecorView(), text);
        if (row == null) throw new AssertionError(text + " not in " + ActivityHost.visibleTexts(screen));
        return row;
    }

    /**
     * Searches down the tree until it reaches an AbsListView, then tests only that list's direct
     * children, the rows. Outside lists it recurses in child order and returns the first row
     * found, so a text shown outside any list is never found.
     */
    private static View row(View view, String text) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            View row = view instanceof AbsListView ? (texts(child).contains(text) ? child : null) : row(child, text);
            if (row != null) return row;
        }
        return null;
    }

    /**
     * Joins the text of every TextView under the view, each followed by a newline. The row test
     * therefore matches when any text view in the row contains the text, not only when one equals
     * it.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The user ids of the follows the stand-in keeps active. */
    private List<String> follows() {
        // Keeps only links that are not disabled, so an unfollow, which disables the link, removes
        // it from the list. For example, user 1001 following 8801 gives "1001->8801".
        List<String> links = new ArrayList<>();
        for (JsonElement link : mServer.getRecords("Follows")) {
            JsonObject follow = link.getAsJsonObject();
            if (!follow.get("IsDisabled").getAsBoolean()) {
                links.add(follow.get("FollowerId").getAsString() + "->" + follow.get("FolloweeId").getAsString());
            }
        }
        return links;
    }

    private static void assertShows(Activity screen, String... texts) {
        for (String text : texts) {
            // The visible texts are read once more for the failure message, so it shows everything
            // that was on screen.
            assertTrue(text + " not in " + ActivityHost.visibleTexts(screen), ActivityHost.visibleTexts(screen).contains(text));
        }
    }

    @Test
    public void attendeesShowByMatchesAndGroupsAndAreSearched() {
        MainTabActivity people = openMoreEntry(SignIn.signIn(mHost), "Attendees");
        assertEquals(CUsersListFragment.class, people.getCurrentFragment().getClass());
        // the spinner's first group, Your Matches, clears the hidden search box and still shows the matches
        Spinner groups = (Spinner) people.findViewById(R.id.spinner);
        assertEquals(4, groups.getCount()); // Your Matches, Search, Offshore, Renewables
        assertShows(people, "Grace Hopper", "Katherine Johnson");
        assertFalse(ActivityHost.visibleTexts(people).contains("Alan Turing"));

        // Index 2 is Offshore in the spinner order noted above; its members include Grace and Alan
        // but not Katherine.
        groups.setSelection(2);
        mHost.settle();
        assertShows(people, "Grace Hopper", "Alan Turing");
        assertFalse(ActivityHost.visibleTexts(people).contains("Katherine Johnson"));

        // Index 1, Search, shows the empty prompt until a query is typed.
        groups.setSelection(1);
        mHost.settle();
        assertShows(people, people.getString(R.string.enable_search_all_users_empty_view_prompt));
        GlobalSearchView search = (GlobalSearchView) people.findViewById(R.id.menu_search);
        // The search icon has to be clicked to open the input before text can be set into it.
        search.findViewById(R.id.search_icon).performClick();
        search.getSearchInputView().setText("dijk");
        mHost.settle();
        assertShows(people, "Edsger Dijkstra", "Grid Planner");
        assertFalse(ActivityHost.visibleTexts(people).contains("Grace Hopper"));

        // a person view reused from Grace, her photo still loading, for a guest with neither an id nor a photo:
        // it shows the guest's initials and opens no profile
        CircularPersonView person = new CircularPersonView(people);
        // The view first gets Grace's id and a photo URL, so the guest set next must replace both
        // on the same view.
        person.setUserData(User.createUserForCircularPersonView("1002", "Grace", "Hopper",
                mServer.getBaseUrl() + "/files/images/user-1002-new.png", "Grace Hopper"), CircularPersonView.TYPE_ATTENDEE, null);
        person.setUserData(User.createUserForCircularPersonView(null, "Guest", "Speaker", null, "Guest Speaker"),
                CircularPersonView.TYPE_ATTENDEE, null);
        person.performClick();
        // The screen is unchanged after the click, meaning the guest view opened no profile.
        assertEquals(people, mHost.settle());
        assertEquals(View.VISIBLE, person.findViewById(R.id.circular_person_view_initials).getVisibility());
    }

    @Test
    public void aFollowedAttendeeBringsSuggestionsAndShowsInConnectionsUntilUnfollowed() throws Exception {
        // Added before signing in, so the Connections entry is in the configuration that sign-in
        // loads.
        mServer.addGridEntry("Connections", "people.png", "dd://friends");
        MainTabActivity main = SignIn.signIn(mHost);
        MainTabActivity people = openMoreEntry(main, "Attendees");
        // The follow button inside Katherine's row follows her, and 8801 is her user id in the
        // follow link checked below.
        row(people, "Katherine Johnson").findViewById(R.id.user_list_item_follow_button).performClick();
        mHost.settle();
        assertTrue(follows().contains("1001->8801"));
        // the people Katherine doesn't follow, but for Ada: Grace, Alan and Edsger
        AlertDialog suggestions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(suggestions.isShowing());
        // Three people are suggested after following Katherine.
        assertEquals(3, ((ListView) suggestions.findViewById(R.id.reco_listview)).getCount());
        // The negative button dismisses the suggestions without following any of them.
        suggestions.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        mHost.settle();

        Activity connections = openMoreEntry(main, "Connections");
        assertShows(connections, "Following", "Katherine Johnson");
        // The same button in Connections now unfollows, which disables the link so follows() no
        // longer lists it.
        row(connections, "Katherine Johnson").findViewById(R.id.user_list_item_follow_button).performClick();
        mHost.settle();
        assertFalse(follows().contains("1001->8801"));
    }

    @Test
    public void aProfileShowsItsTabsAndSendsAMessageByEmail() {
        // With direct messaging turned off, the profile's first button sends the message by email
        // through a dialog instead.
        mServer.setEventSetting("ENABLE_DIRECT_MESSAGING", "false");
        MainTabActivity people = openMoreEntry(SignIn.signIn(mHost), "Attendees");
        View katherine = row(people, "Katherine Johnson");
        // Rows are direct children of the list, so the list gives the row's position and id for
        // performItemClick.
        AbsListView list = (AbsListView) katherine.getParent();
        int position = list.getPositionForView(katherine);
        list.performItemClick(katherine, position, list.getItemIdAtPosition(position));
        Activity profile = mHost.settle();
        assertEquals(ProfileDisplayFragmentActivity.class, profile.getClass());
        TabLayout tabs = (TabLayout) profile.findViewById(R.id.profile_v2_tabs);
        assertEquals(3, tabs.getTabCount());
        // about (title, company, interests), activity (her post) and networking (Ada follows nobody yet)
        assertShows(profile, "Flight Analyst", "Orbit Energy", "Renewables", "Wind farm numbers check out");

        profile.findViewById(R.id.first_button).findViewById(R.id.v3_button).performClick();
        android.app.AlertDialog mail = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The message field is expected to be the first child of the first view in the dialog's
        // custom area.
        ViewGroup container = (ViewGroup) ((ViewGroup) mail.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) container.getChildAt(0)).setText("See you at the wind session?");
        mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.settle();
        // Takes the first stored message, which for this test's server is expected to be the one
        // just sent.
        JsonObject message = mServer.getRecords("UserMessages").get(0).getAsJsonObject();
        assertEquals("8801", message.get("ToUserId").getAsString());
        assertEquals("See you at the wind session?", message.get("Body").getAsString());
    }
}
