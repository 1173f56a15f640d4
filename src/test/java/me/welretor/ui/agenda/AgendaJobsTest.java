/*
 * Drives the agenda screens end to end. The tests cover bookmarking and removing sessions, checked
 * through the server's Favorites records and the device calendar. They also cover the waitlist of
 * a full session, the track filter, the Now button, and a reminder alarm with its check-in action.
 * Each test starts its own StandInServer, signs in afresh and opens the agenda through
 * openAgendaTab. Rows are found by visible text: find walks the visible view tree, row climbs up
 * to the list's item, and agendaRows scrolls to each adapter position and joins its texts.
 * confirmRemove answers the removal dialog, and favorite reads back user 1001's active favorite.
 */
package me.welretor.ui.agenda;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.R;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.bottombar.ToolBar;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.CalendarProviderStandIn;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.DDPreferencesFragmentActivity;
import me.welretor.ui.bookmarks.BookmarksListFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in servers, signed in as Ada: the Agenda tab shows the seed's sessions day by day; a
 * session's toggle bookmarks it on the server, and it shows in My agenda and the favorites list, goes into the
 * device calendar on "sync to calendar", and a second toggle (confirmed) removes it; a full session puts Ada on its
 * waitlist, and removing it warns that she gives up her place; the filter keeps the chosen track's sessions; and
 * "Now" brings an agenda back to today's page. (A tall screen, so that each list shows all its rows.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AgendaJobsTest {

    private static StandInServer sServer;
    private final ActivityHost mHost = new ActivityHost();

    /** A fresh server each test: Ada's bookmarks of one test stay out of the next one's agenda. */
    @Before
    public void startServer() throws Exception {
        sServer = new StandInServer().start();
    }

    @After
    public void stopServer() {
        sServer.stop();
    }

    private MainTabActivity openAgendaTab() {
        MainTabActivity main = SignIn.signIn(mHost);
        ((ToolBar) main.findViewById(R.id.bottom_bar)).selectTabAtPosition(2);
        mHost.settle();
        return main;
    }

    /** The agenda row that shows the session. */
    private static View row(Activity screen, String session) {
        // Climbs from the matching text up to the view whose parent is the RecyclerView, which is
        // the row item, so that its bookmark button can be found inside it.
        View row = find(screen.getWindow().getDecorView(), session);
        assertTrue(session + " not in " + ActivityHost.visibleTexts(screen), row != null);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Clicks the bookmark toggle of the agenda row that shows the session. */
    private void toggle(Activity screen, String session) {
        row(screen, session).findViewById(R.id.agenda_list_bookmark_button).performClick();
        mHost.settle();
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly. A view that is
     * not VISIBLE is skipped together with all its children, so hidden rows or pages never match.
     * Returns the first match in child order, or null.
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

    /** The remove dialog's message; confirms it. */
    private String confirmRemove() {
        // The dialog is the support library's AlertDialog; the latest one shown must be the
        // removal confirmation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message is read before the positive button is clicked, and the click confirms the
        // removal.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.settle();
        return message;
    }

    /** Ada's favorite of the item on the server, or null. */
    private static JsonObject favorite(String itemId) {
        for (JsonElement f : sServer.getRecords("Favorites")) {
            JsonObject o = f.getAsJsonObject();
            // A favorite marked IsDisabled counts as absent, so a removed bookmark gives null even
            // if its record stays on the server.
            if ("1001".equals(o.get("UserId").getAsString()) && itemId.equals(o.get("ItemId").getAsString())
                    && !o.get("IsDisabled").getAsBoolean()) {
                return o;
            }
        }
        return null;
    }

    /** The texts of every row of the screen's agenda list, each row scrolled into sight. */
    private List<String> agendaRows(Activity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.agenda_list_recycler_view);
        List<String> texts = new ArrayList<>();
        // Each position is scrolled to and settled before its view holder is looked up, because
        // findViewHolderForAdapterPosition finds only rows that are laid out. Each row becomes its
        // texts, one per line, each ended by a newline.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            mHost.settle();
            texts.add(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return texts;
    }

    private static String texts(View view) {
        // A hidden view adds nothing, a TextView adds its text and a newline, and a group adds its
        // children's texts in order.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static void assertShows(Activity screen, String... texts) {
        for (String text : texts) {
            assertTrue(text + " not in " + ActivityHost.visibleTexts(screen), ActivityHost.visibleTexts(screen).contains(text));
        }
    }

    /** Opens My agenda afresh (from the event's agenda). */
    private List<String> myAgenda(MainTabActivity main) {
        // The agenda button returns to the event's agenda, then the secondary button switches to
        // My agenda, so the rows are read from a list rebuilt on each call.
        main.findViewById(R.id.agenda_button).performClick();
        mHost.settle();
        main.findViewById(R.id.agenda_secondary_button).performClick();
        mHost.settle();
        return agendaRows(main);
    }

    @Test
    public void aBookmarkedSessionIsOnMyAgendaAndInTheCalendarUntilRemoved() {
        MainTabActivity main = openAgendaTab();
        assertShows(main, "Opening Keynote: Energy After Oil", "Floating Wind Farms");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        mHost.settle();
        assertShows(main, "Grid Storage Panel", "Solar Rooftop Workshop");

        toggle(main, "Grid Storage Panel");
        // The session had room, so the new favorite is not on a waitlist.
        assertFalse(favorite("8701").get("IsWaitlisted").getAsBoolean());
        String row = "Grid Storage Panel\n10:00 AM - 11:00 AM, May 15\nHall A\n";
        List<String> rows = myAgenda(main); // with Ada's meeting on the first day
        // My agenda ends with the second day's header and this row; the first day's rows come
        // before them, so only the last two are compared.
        assertEquals(Arrays.asList("Wednesday, May 15\n", row), rows.subList(rows.size() - 2, rows.size()));

        // A calendar is registered with the provider and calendar permissions are granted before
        // the sync menu item is used.
        CalendarProviderStandIn.register("Ada's calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        main.getMainToolbar().getMenu().performIdentifierAction(R.id.menu_sync_calendar, 0);
        mHost.settle();
        assertEquals("Your agenda was synced to the calendar Ada's calendar.", ShadowToast.getTextOfLatestToast());
        // calendarTitles reads every event in the calendar provider, and the bookmarked session
        // must be the only one.
        assertEquals(Arrays.asList("Grid Storage Panel"), calendarTitles());

        // The favorites route opens another MainTabActivity, which shows the bookmarks list.
        Activity favorites = mHost.start(RouteHelper.getIntentFromRoute("dd://favorites", main, null));
        assertEquals(BookmarksListFragment.class, ((MainTabActivity) favorites).getCurrentFragment().getClass());
        assertShows(favorites, "Difference Engines Ltd"); // bookmarked before; sessions are on My agenda only
        assertFalse(ActivityHost.visibleTexts(favorites).contains("Grid Storage Panel"));
        mHost.back();

        toggle(main, "Grid Storage Panel");
        // The second toggle asks for confirmation; for a session that is not waitlisted, the
        // message is waitlist_remove_dialog_description.
        assertEquals(main.getString(R.string.waitlist_remove_dialog_description), confirmRemove());
        assertNull(favorite("8701"));
        assertFalse(myAgenda(main).contains(row));
    }

    @Test
    public void aFullSessionPutsAdaOnItsWaitlistAndRemovingItWarnsOfHerPlace() {
        MainTabActivity main = openAgendaTab();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        mHost.settle();
        toggle(main, "Solar Rooftop Workshop"); // Grace holds its one place
        assertTrue(favorite("8702").get("IsWaitlisted").getAsBoolean());
        assertTrue(myAgenda(main).contains("Waitlisted\nSolar Rooftop Workshop\n2:00 PM - 3:00 PM, May 15\nRoom 3\n"));

        toggle(main, "Solar Rooftop Workshop");
        // For a waitlisted session, the dialog shows the _waitlisted message instead.
        assertEquals(main.getString(R.string.waitlist_remove_dialog_description_waitlisted), confirmRemove());
        assertNull(favorite("8702"));
    }

    @Test
    public void theFilterKeepsOneTracksSessionsAndNowGoesBackToToday() {
        MainTabActivity main = openAgendaTab();
        // Opens the filter dialog, checks its first entry and applies it with the positive button.
        main.findViewById(R.id.menu_filter).performClick();
        mHost.settle();
        AlertDialog filters = (AlertDialog) ShadowDialog.getLatestDialog();
        filters.getListView().performItemClick(null, 0, 0); // Solar
        filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.settle();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        mHost.settle();
        // Only the chosen track's sessions stay in view, and the screen shows that a filter is on.
        assertShows(main, "Filtering on", "Opening Keynote: Energy After Oil", "Solar Rooftop Workshop");
        assertFalse(ActivityHost.visibleTexts(main).contains("Floating Wind Farms"));
        assertFalse(ActivityHost.visibleTexts(main).contains("Grid Storage Panel"));

        // The agenda route for item 8710 opens a separate agenda screen with its own day pager.
        Activity workshops = mHost.start(RouteHelper.getIntentFromRoute("dd://agenda/8710", main, null));
        ViewPager days = (ViewPager) workshops.findViewById(R.id.pager);
        assertEquals(1, days.getCurrentItem()); // today's, after last year's
        assertShows(workshops, "Poster Wall");
        View now = workshops.findViewById(R.id.agenda_now_button);
        // Now is hidden while today's page shows. It appears on another day and returns the pager
        // to page 1 when clicked.
        assertEquals(View.GONE, now.getVisibility());
        days.setCurrentItem(0);
        mHost.settle();
        assertEquals(View.VISIBLE, now.getVisibility());
        now.performClick();
        mHost.settle();
        assertEquals(1, days.getCurrentItem());
        assertEquals(View.GONE, now.getVisibility());
    }

    @Test
    public void aBookmarkedSessionsReminderChecksAdaInAndTurningRemindersOffCancelsIt() throws Exception {
        MainTabActivity main = openAgendaTab();
        toggle(main, "Opening Keynote: Energy After Oil"); // 09:00 on May 14
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // Bookmarking schedules exactly one alarm: an RTC_WAKEUP alarm allowed while idle, due ten
        // minutes before the session starts.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.isAllowWhileIdle() && alarm.getType() == AlarmManager.RTC_WAKEUP);
        assertEquals(Instant.parse("2030-05-14T08:50:00Z").toEpochMilli(), alarm.getTriggerAtMs());

        alarm.operation.send(); // ten minutes before
        mHost.settle();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder carries the session title, its start time and a Check in action.
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Opening Keynote: Energy After Oil", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Starts at 9:00 AM", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Check in", reminder.actions[0].title.toString());

        // Sending the action's intent opens the session's details and writes a ShowUps record for
        // user 1001 and item 201. The notification is gone afterwards.
        reminder.actions[0].actionIntent.send();
        Activity session = mHost.settle();
        assertEquals(ItemDetailsFragmentActivity.class, session.getClass());
        assertShows(session, "Opening Keynote: Energy After Oil");
        assertTrue(sServer.getRecords("ShowUps").toString().contains("\"UserId\":\"1001\",\"ItemId\":\"201\""));
        assertEquals(0, shadowOf(notifications).size());

        // Settings are opened directly by intent. Clicking the agenda_notifications row turns
        // reminders off, and the pending alarm must then be cancelled.
        PreferenceFragment settings = (PreferenceFragment) mHost.start(new Intent(main, DDPreferencesFragmentActivity.class))
                .getFragmentManager().findFragmentById(R.id.root_container);
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // The preference's row is found by identity. The child index is its position minus the
        // first visible position, because the ListView holds views only for the rows on screen.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == settings.findPreference("agenda_notifications")) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
            }
        }
        mHost.settle();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    private static List<String> calendarTitles() {
        List<String> titles = new ArrayList<>();
        // Queries the TITLE column of every event, and try-with-resources closes the cursor.
        try (Cursor events = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] {CalendarContract.Events.TITLE}, null, null, null)) {
            while (events.moveToNext()) {
                titles.add(events.getString(0));
            }
        }
        return titles;
    }
}
