package me.welretor.ui.onboarding;

import android.app.Activity;
import android.database.Cursor;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.R;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.db.tables.ItemTable;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.DDPreferencesFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Switch event from the settings: signed in on the main screen of the seed event, the user opens
 * Settings from the More menu, taps "Switch event" and picks the other event of the list; the app sets that event up
 * (OnboardingFlowActivity, ConfigDownloadActivity) and lands on its main screen, with the old event's data cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchEventTest {

    /**
     * One server serves every test of the class: it starts before the first test and stops after
     * the last.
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
     * Precondition: the picker is showing. getChildAt takes a laid-out child index, so position
     * must be a row that is on screen.
     */
    private Activity pickEvent(Activity picker, int position) {
        assertEquals(SignInEventPickerActivity.class, picker.getClass());
        ListView events = (ListView) picker.findViewById(R.id.event_picker_list);
        events.performItemClick(events.getChildAt(position), position, events.getItemIdAtPosition(position));
        return mHost.settle();
    }

    /** Clicks the view showing that text, or the nearest of its parents that takes clicks. */
    private Activity click(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        // If the text is missing, find returns null and this throws a NullPointerException. If no
        // ancestor takes clicks, the climb runs off the view tree.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return mHost.settle();
    }

    /**
     * Depth-first search in child order; the first TextView whose whole text equals the text wins.
     * Hidden views are searched too.
     */
    private static View find(View view, String text) {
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

    /** The name of the seed event's exhibitor 301 in the local database, if it is there. */
    private static List<String> storedItems() {
        // The list is empty when exhibitor 301 is not stored, so an empty result means the old
        // event's data is gone.
        List<String> names = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ItemTable.buildItemListUri(Arrays.asList("301")), new String[]{"items.name"}, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    @Test
    public void switchingEventInSettingsSetsUpThePickedEventAndClearsTheOldOnesData() {
        Activity screen = SignIn.signIn(mHost);
        // This baseline proves the seed event's data is there, so the empty list at the end shows
        // clearing rather than a store that was never filled.
        assertEquals(Arrays.asList("Compiler Corp"), storedItems());

        // the More menu's footer holds Settings: scroll the menu to its end
        View menu = find(click(screen, "More").getWindow().getDecorView(), "Manage your profile");
        // Climbs from a known row to the RecyclerView, since only rows it has laid out can be
        // found.
        while (!(menu instanceof RecyclerView)) {
            menu = (View) menu.getParent();
        }
        // 10000 only needs to exceed the menu's length. The scroll stops at the end, where the
        // footer holding Settings is then laid out.
        menu.scrollBy(0, 10000);
        screen = click(screen, screen.getString(R.string.settings));
        assertEquals(DDPreferencesFragmentActivity.class, screen.getClass());
        ListView preferences = (ListView) screen.findViewById(android.R.id.list);
        ListAdapter adapter = preferences.getAdapter();
        int position = 0;
        // Linear search by preference key. There is no bound, so a missing "switch_event" ends in
        // an index error.
        while (!"switch_event".equals(((Preference) adapter.getItem(position)).getKey())) {
            position++;
        }
        // Assumes the preference's row is on screen, since the child index is used as its list
        // position.
        preferences.performItemClick(preferences.getChildAt(position), position, adapter.getItemId(position));
        screen = mHost.settle();
        assertTrue(ActivityHost.visibleTexts(screen).containsAll(Arrays.asList("Welretor Energy Expo", "Welretor Grid Summit")));

        // Index 1 is the second of the two listed events, the one that is not the seed event.
        screen = pickEvent(screen, 1);
        assertEquals(MainTabActivity.class, screen.getClass());
        List<String> texts = ActivityHost.visibleTexts(screen);
        assertTrue(texts.containsAll(Arrays.asList("Attendees", "Leaderboard", "More")));
        // The picked event has no Exhibitors tab, which shows this main screen belongs to it and
        // not to the seed event.
        assertFalse(texts.contains("Exhibitors"));
        assertTrue(storedItems().isEmpty());
    }
}
