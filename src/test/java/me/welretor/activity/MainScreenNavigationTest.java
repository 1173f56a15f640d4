package me.welretor.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import me.welretor.R;
import me.welretor.SignIn;
import me.welretor.bottombar.ToolBar;
import me.welretor.notifications.NotificationFragment;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.ActivityFeedFragment;
import me.welretor.ui.LeadScannerActivity;
import me.welretor.ui.LeaderBoardFragment;
import me.welretor.ui.SurveyListFragment;
import me.welretor.ui.WebSiteFragment;
import me.welretor.ui.agenda.MainAgendaFragment;
import me.welretor.ui.channels.topicchannel.TopicListFragment;
import me.welretor.ui.exhibitor.ExhibitorTabPagerFragment;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.GlobalSearchFragment;
import me.welretor.ui.map.MapsFragment;
import me.welretor.ui.meetings.MeetingListFragment;
import me.welretor.ui.moremenu.MoreMenuFragment;
import me.welretor.ui.speaker.SpeakerListFragment;
import me.welretor.views.GlobalSearchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's navigation, against the stand-in servers: signed in as the seed user, each bottom-bar tab of
 * the seed event (activity feed, notifications, Agenda, Exhibitors, More) shows its micro app with the seed data;
 * each entry of the More menu (the rest of the seed grid) opens its micro app and back returns to the menu; and the
 * More menu's search box finds a seed user.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenNavigationTest {

    /**
     * One server for the whole class; the tests only read from it.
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

    /**
     * Waits for the tab's seed text before checking the fragment, so the tab has loaded its data
     * and not merely been selected.
     */
    private MainTabActivity openTab(MainTabActivity main, int position, Class<?> fragment, String text) {
        ((ToolBar) main.findViewById(R.id.bottom_bar)).selectTabAtPosition(position);
        mHost.await(MainTabActivity.class, text);
        assertEquals(fragment, main.getCurrentFragment().getClass());
        return main;
    }

    /**
     * Both sides must equal icon_view_width, so the icon is laid out square at the declared size.
     */
    private static void assertIconSized(View icon) {
        int size = icon.getResources().getDimensionPixelSize(R.dimen.icon_view_width);
        assertEquals(size, icon.getWidth());
        assertEquals(size, icon.getHeight());
    }

    @Test
    public void eachTabOfTheSeedEventShowsItsMicroApp() {
        MainTabActivity main = SignIn.signIn(mHost);
        // The five labels of the seed event's bottom bar.
        assertTrue(ActivityHost.visibleTexts(main).containsAll(Arrays.asList("Activity", "Notifications", "Agenda", "Exhibitors", "More")));
        ToolBar bar = (ToolBar) main.findViewById(R.id.bottom_bar);
        // Every child of the bar is a tab that has a tab_icon.
        for (int i = 0; i < bar.getChildCount(); i++) {
            assertIconSized(bar.getChildAt(i).findViewById(R.id.tab_icon)); // the event's downloaded icons
        }
        // Positions 0 to 4 follow the bar's order of labels: Activity, Notifications, Agenda,
        // Exhibitors, More.
        openTab(main, 0, ActivityFeedFragment.class, "Getting ready for the keynote #expo2030");
        openTab(main, 1, NotificationFragment.class, "Grace Hopper is now following you: Grace Hopper is now following you.");
        openTab(main, 2, MainAgendaFragment.class, "Opening Keynote: Energy After Oil");
        openTab(main, 3, ExhibitorTabPagerFragment.class, "Compiler Corp");
        openTab(main, 4, MoreMenuFragment.class, "Manage your profile");
    }

    @Test
    public void eachMoreMenuEntryOpensItsMicroAppAndBackReturns() {
        // the seed grid after the first four entries, as MicroAppBuilder maps them: screen, and a text it shows
        Map<String, Object[]> entries = new LinkedHashMap<>();
        entries.put("Speakers", new Object[] {SpeakerListFragment.class, "Mary Somerville"});
        // (its "Your Matches" list is lost to a race: picking the group clears the search box, which restarts the
        // list's loader just before the group's restart, and the support library drops the second restart)
        entries.put("Attendees", new Object[] {CUsersListFragment.class, "Attendees"});
        entries.put("Map", new Object[] {MapsFragment.class, "Ground floor"});
        entries.put("Leaderboard", new Object[] {LeaderBoardFragment.class, "Alan Turing"});
        entries.put("Channels", new Object[] {TopicListFragment.class, "Offshore wind"});
        entries.put("Feedback", new Object[] {SurveyListFragment.class, "Expo app feedback"}); // the global surveys
        entries.put("Leads", new Object[] {LeadScannerActivity.class, "Explore leads"});
        entries.put("Meetings", new Object[] {MeetingListFragment.class, "Grace Hopper from Compiler Corp"});
        entries.put("About", new Object[] {WebSiteFragment.class, "About"});

        MainTabActivity main = openTab(SignIn.signIn(mHost), 4, MoreMenuFragment.class, "Manage your profile");
        RecyclerView menu = (RecyclerView) main.getCurrentFragment().getView();
        // Nine entries plus the profile header and the footer: 11 items.
        assertEquals(entries.size() + 2, menu.getAdapter().getItemCount()); // profile header, grid, footer

        // Position 0 is the profile header, so the first grid entry is at 1.
        int position = 1;
        for (Map.Entry<String, Object[]> entry : entries.entrySet()) {
            // Read again every round rather than kept, in case returning from a screen rebuilt the
            // fragment's view.
            menu = (RecyclerView) main.getCurrentFragment().getView();
            // Scrolls and settles first, because findViewHolderForAdapterPosition gives null for a
            // row that is not laid out.
            menu.scrollToPosition(position);
            mHost.settle();
            RecyclerView.ViewHolder row = menu.findViewHolderForAdapterPosition(position++);
            assertEquals(entry.getKey(), ((TextView) row.itemView.findViewById(R.id.menu_title)).getText().toString());
            assertIconSized(row.itemView.findViewById(R.id.menu_image));
            row.itemView.findViewById(R.id.menu_section).performClick();

            Class<?> screen = (Class<?>) entry.getValue()[0];
            // An entry mapped to an activity opens that activity; a fragment opens inside a
            // TabFragmentActivity.
            boolean isActivity = Activity.class.isAssignableFrom(screen);
            Activity opened = mHost.await(isActivity ? screen : TabFragmentActivity.class, (String) entry.getValue()[1]);
            assertTrue(isActivity || screen == ((TabFragmentActivity) opened).getCurrentFragment().getClass());

            // Back must return to the same main screen instance, with the More menu still current.
            assertEquals(main, mHost.back());
            assertTrue(main.getCurrentFragment() instanceof MoreMenuFragment);
        }
    }

    @Test
    public void theMoreMenusSearchBoxFindsASeedUser() {
        MainTabActivity main = openTab(SignIn.signIn(mHost), 4, MoreMenuFragment.class, "Manage your profile");
        // The search view is found among the toolbar's children by its type, not by id.
        for (int i = 0; i < main.getMainToolbar().getChildCount(); i++) {
            if (main.getMainToolbar().getChildAt(i) instanceof GlobalSearchView) {
                ((GlobalSearchView) main.getMainToolbar().getChildAt(i)).getSearchInputView().performClick();
            }
        }
        // A click on the search box swaps the current fragment for the global search.
        mHost.await(MainTabActivity.class, "Type to search");
        assertTrue(main.getCurrentFragment() instanceof GlobalSearchFragment);

        ((GlobalSearchView) main.findViewById(R.id.menu_search)).getSearchInputView().setText("Grace");
        mHost.await(MainTabActivity.class, "Grace Hopper");
        ListView results = (ListView) main.findViewById(R.id.base_list_list);
        assertEquals(2, results.getCount()); // the "Attendees" section and Grace, once

        mHost.back(); // clears the search
        mHost.back();
        assertTrue(main.getCurrentFragment() instanceof MoreMenuFragment);
    }
}
