package me.welretor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconIntentProcessor;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.RangingData;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import me.welretor.activity.MainTabActivity;
import me.welretor.ibeacon.BeaconRangeNotifier;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.onboarding.SigninEnterEmailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's background services, signed in to the seed event. Proximity: the beacon service the
 * sync starts ranges the seed's beacon regions; a beacon the library ranges (handed to the app through the
 * library's own BeaconIntentProcessor; its device scanning is a stand-in that scans nothing) shows the seed's beacon
 * message once the user has stayed near it for its 5 seconds, once only, and not the message whose time window is
 * not now (the app makes no soft check-in: SeenBeaconManager.postSoftShowup has no caller). Usage analytics: when the
 * app goes to the background its metrics reach the server (utility/reporting/metrics). Outage: when the event API is
 * down, the feed's periodic refresh fails and the app shows the downtime file's notice (unexpected, then expected
 * downtime) and keeps the user signed in; its "purge-all" status signs the user out and clears the local state.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * UUID of the Hall A beacon; the ranged beacon and its region both carry it, and the seed's
     * Hall A message is expected for it.
     */
    private static final String HALL_A = "8c1a3f52-6b2e-4d7a-9f10-3c5e7b9d2a41";

    /**
     * One server for the whole class, so anything a test sets on it stays for the later tests
     * unless serverUp resets it.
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
     * Runs after every test, whatever order JUnit picks: it puts the downtime file back to "ok"
     * with no expected window, so an outage or purge set by one test cannot meet the next test's
     * sign-in.
     */
    @org.junit.After
    public void serverUp() {
        sServer.setDowntime("ok", "");
        sServer.setExpectedDowntime(0, 0, "");
    }

    /** The library reports the Hall A beacon (major 1, minor 1) in range, as its scanning service does. */
    private void rangeHallABeacon() {
        Beacon beacon = new Beacon.Builder().setId1(HALL_A).setId2("1").setId3("1").setRssi(-60).setTxPower(-59).build();
        // The region sets only the UUID, so it matches the beacon whatever its major and minor.
        RangingData ranged = new RangingData(Collections.singletonList(beacon), new Region("hall-a", Identifier.parse(HALL_A), null, null));
        Application app = RuntimeEnvironment.getApplication();
        // Goes in as the library's own scanning service would send it, under the "rangingData"
        // extra; settle then lets the app's notifier handle it.
        app.startService(new Intent(app, BeaconIntentProcessor.class).putExtra("rangingData", ranged));
        mHost.settle();
    }

    @Test
    public void aBeaconNearByLongEnoughShowsItsMessageOnce() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // BLE support and an enabled adapter, as on a device that can range.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // the library's scanning service: takes the start and stop messages, scans nothing
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, org.altbeacon.beacon.service.BeaconService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        SignIn.signIn(mHost);
        // The sync has installed the app's notifier on the library's beacon manager; every ranging
        // below reaches it.
        assertTrue(WelreTorApplication.getInstance().getBeaconManager().getRangingNotifier() instanceof BeaconRangeNotifier);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        rangeHallABeacon();
        // The first sighting only starts the 5 second count.
        assertEquals(0, shadowOf(notifications).size());
        Thread.sleep(5000); // the user stays near it for the message's 5 seconds (the app counts with the wall clock)
        // The first ranging after the 5 seconds shows the message; the second must not show it
        // again.
        rangeHallABeacon();
        rangeHallABeacon();

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Exactly one: the message is shown once, and the message outside its time window is not
        // shown at all.
        assertEquals(1, shown.size());
        assertEquals("Hall A: the exhibition floor", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Map and booths of the exhibitors in Hall A.", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Open map", shown.get(0).actions[0].title.toString());
    }

    @Test
    public void theMetricsReachTheServerWhenTheAppGoesToTheBackground() {
        SignIn.signIn(mHost);
        // Back from the main screen puts the app in the background; the metrics must be on the
        // server when back returns.
        mHost.back(); // leaves the app
        JsonObject end = null;
        for (JsonElement e : sServer.getRecords("Metrics")) {
            JsonObject metric = e.getAsJsonObject();
            // Keeps the last session metric whose context identifier is "end".
            if ("session".equals(metric.get("MetricType").getAsString())
                    && "end".equals(metric.getAsJsonObject("Context").get("Identifier").getAsString())) {
                end = metric;
            }
        }
        // On failure the message lists every metric the server received.
        assertNotNull(sServer.getRecords("Metrics").toString(), end);
        // The global user id, not the event user id 1001 that her ShowUps records carry.
        assertEquals("5001", end.getAsJsonObject("User").get("GlobalUserId").getAsString());
    }

    @Test
    public void anOutageShowsTheNoticeOfTheDowntimeFile() {
        MainTabActivity main = SignIn.signIn(mHost);
        sServer.setDowntime("error", "Welretor is down. We are on it.");
        // Looper time, not wall clock: 45 seconds is long enough for the feed's periodic refresh
        // to run and read the downtime file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45)); // the feed refreshes itself
        mHost.settle();
        assertTrue(ShadowToast.showedToast("Welretor is down. We are on it."));

        // Unexpected downtime is cleared first, so the next notice can only come from the expected
        // window.
        sServer.setDowntime("ok", "");
        long now = System.currentTimeMillis();
        // Wall-clock milliseconds: the window began 60000 ms (1 minute) ago and ends 3600000 ms (1
        // hour) from now, so now falls inside it.
        sServer.setExpectedDowntime(now - 60000, now + 3600000, "Planned maintenance until noon.");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        mHost.settle();
        assertTrue(ShadowToast.showedToast("Planned maintenance until noon."));
        // Neither notice signs the user out or leaves the main screen.
        assertTrue(StateManager.isLoggedIn(main));
        assertEquals(main, mHost.top());
    }

    @Test
    public void thePurgeStatusSignsTheUserOutAndClearsTheLocalState() {
        MainTabActivity main = SignIn.signIn(mHost);
        sServer.setDowntime("purge-all", "Please sign in again.");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // The purge ends on the e-mail screen of the sign-in flow.
        assertEquals(SigninEnterEmailActivity.class, mHost.settle().getClass());
        assertFalse(StateManager.isLoggedIn(main));
        // Both the event user and the global user are cleared, not only the signed-in flag.
        assertNull(StateManager.getUser(main));
        assertNull(StateManager.getGlobalUser(main));
    }
}
