/*
 * Exercises list screens end to end under Robolectric against one StandInServer per class, which
 * startServer seeds with More-menu grid entries. Each test signs in and opens a screen from the
 * More menu or the bottom bar. It then clicks list rows through click, which finds a visible row
 * by its text and sends the click down the list's item-click path. Finally it checks the resulting
 * fragment or activity and its texts. Hand-offs to other apps, a file viewer and e-mail, are
 * checked through Robolectric's record of started activities and its package-manager shadow.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.welretor.R;
import me.welretor.Screens;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.bottombar.ToolBar;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.itemlists.FileLinksListFragment;
import me.welretor.ui.itemlists.SubjectListFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.speaker.SpeakerListFragment;
import me.welretor.ui.speaker.details.SpeakerDetailsFragment;
import me.welretor.views.GlobalSearchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in servers, signed in as the seed user: a subject (list group) lists its lists,
 * each of which opens by its type; a generic list filters its items by the search text and opens an item's page;
 * a speaker's page connects to the speaker's profile; a list's file opens in a viewer app (or says no app can) and
 * checked links go out by e-mail; and the main search box finds a speaker both as an item and as a person, each
 * hit opening its own page.
 */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    /**
     * Path of the file the Files list links to; it is joined to the server's base URL in the
     * expected intents.
     */
    private static final String VENUE_GUIDE = "/files/docs/venue-guide.pdf";

    private static StandInServer sServer;
    private final ActivityHost mHost = new ActivityHost();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new StandInServer().start();
        // Grid entries become More-menu entries that openMoreEntry finds by title. Topics routes
        // to subject 150, and Files to topic info 100.
        sServer.addGridEntry("Topics", "agenda.png", "dd://subjects/150");
        sServer.addGridEntry("Files", "about.png", "dd://topicinfo/100");
        sServer.addGridEntry("Lobby screens", "about.png", null); // an entry for the other platforms only
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** Opens the More menu's entry of that title; returns the screen it opened. */
    private MainTabActivity openMoreEntry(MainTabActivity main, String title) {
        // Cast to MainTabActivity because these entries open as fragments inside the main screen,
        // which the tests then inspect through getCurrentFragment.
        return (MainTabActivity) Screens.openMoreEntry(mHost, main, title);
    }

    /** Clicks the first row of the screen's list that shows the text; returns the top screen. */
    private Activity click(Activity screen, String text) {
        // Only rows currently laid out are searched, so the text must be on screen.
        AbsListView list = (AbsListView) screen.findViewById(R.id.base_list_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                // Child indexes count from the first visible row, so the adapter position adds
                // getFirstVisiblePosition.
                int position = list.getFirstVisiblePosition() + i;
                // performItemClick goes through the list's OnItemClickListener, as a real tap on
                // the row would.
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return mHost.settle();
            }
        }
        throw new AssertionError(text + " not in " + ActivityHost.visibleTexts(screen));
    }

    private static String texts(View row) {
        // Each TextView contributes its text and a newline, in depth-first order; other leaf views
        // add nothing. Callers trim the final newline.
        if (row instanceof TextView) return ((TextView) row).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            all.append(texts(((ViewGroup) row).getChildAt(i)));
        }
        return all.toString();
    }

    private static void assertShows(Activity screen, String... texts) {
        for (String text : texts) {
            assertTrue(text + " not in " + ActivityHost.visibleTexts(screen), ActivityHost.visibleTexts(screen).contains(text));
        }
    }

    @Test
    public void aSubjectListsItsListsAndAGenericListFiltersAndOpensItsItems() {
        MainTabActivity topics = openMoreEntry(SignIn.signIn(mHost), "Topics");
        assertEquals(SubjectListFragment.class, topics.getCurrentFragment().getClass());
        assertShows(topics, "Energy topics", "Themes of the expo", "Speakers", "Who is talking");

        // The Energy topics entry is a generic list, shown with BaseItemsListFragment inside the
        // main screen.
        MainTabActivity list = (MainTabActivity) click(topics, "Energy topics");
        assertEquals(BaseItemsListFragment.class, list.getCurrentFragment().getClass());
        assertShows(list, "Flow batteries", "Hydrogen storage", "Power to gas");
        ((GlobalSearchView) list.findViewById(R.id.menu_search)).getSearchInputView().setText("grid's"); // a quote too
        // settle lets the filter run before the check. The filter text contains an apostrophe, and
        // the list must still narrow to the matching item.
        mHost.settle();
        assertShows(list, "Hydrogen storage");
        assertFalse(ActivityHost.visibleTexts(list).contains("Flow batteries"));
        ((GlobalSearchView) list.findViewById(R.id.menu_search)).getSearchInputView().setText("hydro");
        mHost.settle();
        assertShows(list, "Hydrogen storage");
        assertFalse(ActivityHost.visibleTexts(list).contains("Flow batteries"));

        // An item opens in a separate activity, not as a fragment in the main screen.
        Activity item = click(list, "Hydrogen storage");
        assertEquals(ItemDetailsFragmentActivity.class, item.getClass());
        assertShows(item, "Hydrogen storage");
    }

    @Test
    public void aSpeakersPageConnectsToTheSpeakersProfile() {
        MainTabActivity speakers = (MainTabActivity) click(openMoreEntry(SignIn.signIn(mHost), "Topics"), "Speakers");
        assertEquals(SpeakerListFragment.class, speakers.getCurrentFragment().getClass());
        MainTabActivity speaker = (MainTabActivity) click(speakers, "Alan Turing");
        assertEquals(SpeakerDetailsFragment.class, speaker.getCurrentFragment().getClass());
        assertShows(speaker, "Alan Turing", "Researcher, Bletchley Labs");

        ((TabLayout) speaker.findViewById(R.id.speaker_details_tabs)).getTabAt(1).select();
        // Tab 1 of the speaker's details holds the links card.
        mHost.settle();
        // The label's parent is the clickable card row, so the click goes there.
        View connectInApp = (View) speaker.findViewById(R.id.collapsable_links_card_item_label).getParent();
        assertEquals(speaker.getString(R.string.connect_in_app), texts(connectInApp).trim());
        connectInApp.performClick();
        Activity profile = mHost.settle();
        assertEquals(ProfileDisplayFragmentActivity.class, profile.getClass());
        assertShows(profile, "Alan Turing", "Bletchley Labs");
    }

    @Test
    public void aFileOpensInAViewerAppAndCheckedLinksGoOutByEmail() {
        MainTabActivity files = openMoreEntry(SignIn.signIn(mHost), "Files");
        assertEquals(FileLinksListFragment.class, files.getCurrentFragment().getClass());
        View venueGuide = files.findViewById(R.id.touch_interceptor);
        assertEquals("Venue guide", texts(venueGuide).trim());

        venueGuide.performClick(); // no app views it yet
        // With no activity resolving the view intent, the app shows this toast instead of starting
        // one.
        assertEquals(files.getString(R.string.action_cannot_be_handled), ShadowToast.getTextOfLatestToast());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(sServer.getBaseUrl() + VENUE_GUIDE));
        // Registers a resolver for exactly this VIEW intent, so the next click finds a viewer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
        venueGuide.performClick();
        // filterEquals compares action, data, type, component, package and categories, but not
        // extras.
        assertTrue(view.filterEquals(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));

        // Checking a file's box enters multi-select mode, which offers the e-mail action.
        files.findViewById(R.id.file_multi_mode_checkBox).performClick();
        mHost.settle();
        files.findViewById(R.id.menu_file_email).performClick();
        // The e-mail intent is read from EXTRA_INTENT of the intent that was started.
        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The body numbers each checked link from 1 and follows each with a blank line; only one
        // link is checked here.
        assertEquals("1. " + sServer.getBaseUrl() + VENUE_GUIDE + "\n\n", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theSearchBoxFindsASpeakerAsAnItemAndAsAPerson() {
        MainTabActivity main = SignIn.signIn(mHost);
        ((ToolBar) main.findViewById(R.id.bottom_bar)).selectTabAtPosition(4);
        // Tab index 4 is shown before the search box is used.
        mHost.settle();
        // Clicks the input of each GlobalSearchView in the main toolbar to open search.
        for (int i = 0; i < main.getMainToolbar().getChildCount(); i++) {
            if (main.getMainToolbar().getChildAt(i) instanceof GlobalSearchView) {
                ((GlobalSearchView) main.getMainToolbar().getChildAt(i)).getSearchInputView().performClick();
            }
        }
        mHost.settle();
        ((GlobalSearchView) main.findViewById(R.id.menu_search)).getSearchInputView().setText("Turing");
        mHost.settle();
        assertEquals(4, ((ListView) main.findViewById(R.id.base_list_list)).getCount()); // a section and a hit each
        assertShows(main, "Speakers", "Attendees");

        Activity item = click(main, "Alan Turing"); // the speaker item comes first
        assertEquals(ItemDetailsFragmentActivity.class, item.getClass());
        assertEquals(SpeakerDetailsFragment.class, ((MainTabActivity) item).getCurrentFragment().getClass());
        // back returns to the search results on the main screen.
        assertEquals(main, mHost.back());
        // The person row is picked by text only it shows; clicking by the name would hit the first
        // row, the speaker item, again.
        Activity person = click(main, "Researcher");
        assertEquals(ProfileDisplayFragmentActivity.class, person.getClass());
        assertShows(person, "Alan Turing", "Bletchley Labs");
    }
}
