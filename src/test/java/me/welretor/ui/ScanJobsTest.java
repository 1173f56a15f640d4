package me.welretor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.R;
import me.welretor.Screens;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.agenda.attendeescan.AttendeeScanActivity;
import me.welretor.ui.agenda.attendeescan.ScannedUserListActivity;
import me.welretor.ui.attendeebadge.AttendeeBadgeFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in servers, the camera allowed and a code handed to the ZBar view as its
 * decoder would: a scanner at a session records an attendee's badge, kept on the device, synced to the server
 * (items/{id}/attendance) and listed as scanned, once per attendee, an unknown badge staying "processing"; a QR code
 * of an in-app route opens its screen, a web one the browser, other text is refused (trying again reads the next
 * code); the badge micro app shows the user's QR code, which reads back as dd:// and the user's identifier.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    /**
     * Started once in startServer and shared by every test of the class, so records from other
     * tests may be present.
     */
    private static StandInServer sServer;
    private final ActivityHost mHost = new ActivityHost();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new StandInServer().start();
        // The tests expect the session page to show "Scan attendees" with this setting on.
        sServer.setEventSetting("ENABLE_ATTENDEE_TRACKING", "true");
        // The {files} part of the route is kept as it stands.
        sServer.addGridEntry("My badge", "people.png", "{files}/templates/eventbadge.aspx");
        sServer.addGridEntry("Scan", "leads.png", "dd://qrcodescanner");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** Signs in as Grace, a scanner, with the camera allowed. */
    private MainTabActivity signIn() {
        // The permission is granted before sign-in and before any scanner opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return SignIn.signIn(mHost, "grace@example.com", "grace-password");
    }

    /** Opens the More menu's entry of that title; returns the screen it opened. */
    private Activity openMoreEntry(MainTabActivity main, String title) {
        return Screens.openMoreEntry(mHost, main, title);
    }

    /** Hands the code to the screen's scanner view (AttendeeScanActivity's, or QRCodeActivity's content view). */
    private static void scan(Activity screen, String code) {
        // AttendeeScanActivity has its scanner view under this id. Otherwise the content view's
        // first child is taken as the scanner, as in QRCodeActivity.
        View view = screen.findViewById(R.id.attendee_scanner_view);
        Result result = new Result();
        result.setContents(code);
        // A false return fails the test with this message. The screen's reaction only happens once
        // the caller settles.
        assertTrue("the camera is off", ((ZBarScannerView) (view != null ? view
                : ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0))).onScanned(result));
    }

    /** Opens the session's page and taps "Scan attendees"; returns the scanner screen. */
    private Activity openAttendeeScanner(String sessionId) {
        // Every test signs in again here and opens the session page directly by its route.
        Activity session = mHost.start(RouteHelper.getIntentFromRoute("dd://item/" + sessionId, signIn(), null));
        TextView button = (TextView) session.findViewById(R.id.contextual_button).findViewById(R.id.v3_button);
        assertEquals(session.getString(R.string.scan_attendees), button.getText().toString());
        button.performClick();
        Activity scanner = mHost.settle();
        assertEquals(AttendeeScanActivity.class, scanner.getClass());
        return scanner;
    }

    /** Taps the scanner's "View scanned attendees (n)" button, checking n; returns the texts of the list. */
    private List<String> scannedList(Activity scanner, int count) {
        TextView button = (TextView) scanner.findViewById(R.id.attendee_scanner_list_button).findViewById(R.id.v3_button);
        // The count is formatted into the label, so 1 gives "View scanned attendees (1)".
        assertEquals(scanner.getString(R.string.attendee_scan_view_scanned, count), button.getText().toString());
        button.performClick();
        Activity scanned = mHost.settle();
        assertEquals(ScannedUserListActivity.class, scanned.getClass());
        return ActivityHost.visibleTexts(scanned);
    }

    @Test
    public void aScannerRecordsAnAttendeesBadgeAtASession() {
        Activity scanner = openAttendeeScanner("201");
        scan(scanner, "dd://BADGE-1001"); // Ada's badge, as her app shows it
        mHost.settle();
        JsonObject record = sServer.getRecords("AttendeeScans").get(0).getAsJsonObject();
        // Session 201, scanned user Ada (1001) and scanner Grace (1002) are all compared as
        // strings.
        assertEquals(Arrays.asList("201", "1001", "1002"), Arrays.asList(record.get("SessionId").getAsString(),
                record.get("ScannedUserId").getAsString(), record.get("ScannerId").getAsString()));
        assertTrue(scannedList(scanner, 1).contains("Ada Lovelace"));
    }

    @Test
    public void aBadgeScannedTwiceCountsOnceAndAnUnknownOneStaysProcessing() {
        Activity scanner = openAttendeeScanner("202");
        for (String badge : new String[] {"dd://BADGE-1003", "BADGE-1003", "dd://BADGE-9999"}) { // app and printed forms
            scan(scanner, badge);
            mHost.settle();
        }
        int sessionRecords = 0; // Alan's, once; the unknown badge has none
        for (JsonElement record : sServer.getRecords("AttendeeScans")) {
            // Only this session's records are counted, because the server also holds the other
            // tests' scans.
            sessionRecords += "202".equals(record.getAsJsonObject().get("SessionId").getAsString()) ? 1 : 0;
        }
        assertEquals(1, sessionRecords);
        // The list counts 2, Alan once plus the unknown badge, although only one record reached
        // the server.
        List<String> texts = scannedList(scanner, 2);
        assertTrue(texts.toString(), texts.contains("Alan Turing"));
        // The status of the unknown badge is in the row that follows "Scanned Attendee".
        assertTrue(texts.toString(), texts.get(texts.indexOf("Scanned Attendee") + 1).endsWith(" - Processing"));
    }

    @Test
    public void aQrCodeOfARouteOpensItsScreen() {
        Activity scanner = openMoreEntry(signIn(), "Scan");
        assertEquals(QRCodeActivity.class, scanner.getClass());
        scan(scanner, "dd://item/202");
        Activity item = mHost.settle();
        assertEquals(ItemDetailsFragmentActivity.class, item.getClass());
        assertTrue(ActivityHost.visibleTexts(item).contains("Floating Wind Farms"));
    }

    @Test
    public void aWebQrCodeOpensTheBrowserAndOtherTextIsRefused() {
        MainTabActivity main = signIn();
        scan(openMoreEntry(main, "Scan"), "https://example.com/expo");
        // The browser intent is read from the started activities, and the host gets no new screen.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/expo", browser.getDataString());
        assertEquals(main, mHost.settle());

        Activity scanner = openMoreEntry(main, "Scan");
        scan(scanner, "plain text");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scanner.getString(R.string.we_re_not_sure_how_to_handle_this_qr_code_try_again_),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // yes: the camera reads the next code
        mHost.settle();
        // This scan is read only because the positive button resumed the camera.
        scan(scanner, "more text");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // no: the scanner closes
        assertEquals(main, mHost.settle());
    }

    @Test
    public void theBadgeShowsTheUsersQrCode() throws Exception {
        MainTabActivity badge = (MainTabActivity) openMoreEntry(signIn(), "My badge");
        assertEquals(AttendeeBadgeFragment.class, badge.getCurrentFragment().getClass());
        assertTrue(ActivityHost.visibleTexts(badge).containsAll(Arrays.asList("Welretor Energy Expo", "Grace Hopper", "BADGE-1002")));

        Bitmap code = ((BitmapDrawable) ((ImageView) badge.findViewById(R.id.attendee_badge_code_image)).getDrawable()).getBitmap();
        // The pixel array holds width times height entries, and each row's stride is the width.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("dd://BADGE-1002", new QRCodeReader().decode(image).getText());
    }
}
