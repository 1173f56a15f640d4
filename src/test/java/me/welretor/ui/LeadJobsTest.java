package me.welretor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.R;
import me.welretor.SignIn;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.util.offline.LeadExportService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in servers: Grace, staff of exhibitor 301, scans Ada's badge QR code at the lead scanner
 * (the More menu's Leads entry), rates and notes the lead, which is sent to the server (leadcapture/leads), listed
 * with its sync state and exported to a CSV file in Downloads; a printed barcode is read with the event's badge
 * expression, and a badge that is no attendee's stays an unlinked "Scanned lead" with its scanned data.
 */
@RunWith(RobolectricTestRunner.class)
public class LeadJobsTest {

    /**
     * Started once in startServer and shared by both tests of the class.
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

    /** Signs Grace in and opens her lead scanner (the More menu's Leads entry) with the camera allowed. */
    private Activity openScanner() {
        Activity main = SignIn.signIn(mHost, "grace@example.com", "grace-password");
        // The camera permission is granted before the scanner starts, as the scanner view needs it
        // to accept scans.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The scanner is started by intent, not through the More menu.
        return mHost.start(new Intent(main, LeadScannerActivity.class));
    }

    /** Hands a code to the scanner view as the camera would; returns the screen it leads to. */
    private Activity scan(Activity scanner, String code, BarcodeFormat format) {
        Result result = new Result();
        result.setContents(code);
        result.setBarcodeFormat(format);
        // If the view refuses the code, onScanned returns false and the test fails here, before
        // waiting on any screen.
        assertTrue(((ZBarScannerView) scanner.findViewById(R.id.lead_scanner_view)).onScanned(result));
        return mHost.settle();
    }

    /** The server's record of the collection whose field has the value. */
    private static JsonObject record(String collection, String field, String value) {
        for (JsonElement record : sServer.getRecords(collection)) {
            JsonElement found = record.getAsJsonObject().get(field);
            if (found != null && found.isJsonPrimitive() && value.equals(found.getAsString())) {
                return record.getAsJsonObject();
            }
        }
        // When no record matches, the message lists the whole collection.
        throw new AssertionError("No " + field + " " + value + " in " + sServer.getRecords(collection));
    }

    @Test
    public void staffCaptureQualifyNoteSyncAndExportALead() throws Exception {
        Activity scanner = openScanner();
        Activity details = scan(scanner, "dd://BADGE-1001", BarcodeFormat.QRCODE);
        assertTrue(ActivityHost.visibleTexts(details).containsAll(Arrays.asList("Ada Lovelace", "Analyst", "Engine Works")));

        // The clickable view is nested inside the button layout under rounded_button, so a click
        // on the outer id would miss it.
        details.findViewById(R.id.lead_qualification_good_button).findViewById(R.id.rounded_button).performClick();
        details.findViewById(R.id.lead_details_add_note_button).findViewById(R.id.v3_button).performClick();
        mHost.settle();
        // The latest dialog is the note dialog opened by the add-note click.
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) note.findViewById(R.id.rating_dialog_comment)).setText("Wants a GridPilot demo");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ActivityHost.visibleTexts(mHost.settle()).contains("Wants a GridPilot demo"));

        JsonObject lead = record("Leads", "ScannedData", "dd://BADGE-1001");
        // Grace (1002) owns the lead and Ada (1001) is the scanned user.
        assertEquals("1002", lead.get("OwnerId").getAsString());
        assertEquals("1001", lead.getAsJsonObject("LeadUser").get("Id").getAsString());
        assertEquals("Wants a GridPilot demo", lead.get("Notes").getAsString());
        assertEquals(3, lead.getAsJsonArray("QualificationValues").get(0).getAsInt()); // Hot

        mHost.back();
        scanner.findViewById(R.id.explore_leads_button).findViewById(R.id.v3_button).performClick();
        Activity list = mHost.settle();
        assertEquals(LeadListFragmentActivity.class, list.getClass());
        assertTrue(ActivityHost.visibleTexts(list).containsAll(Arrays.asList("All leads synced", "Ada Lovelace", "Analyst, Engine Works")));

        // the export writes the leads to the public Downloads folder and says so in a notification
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs(); // as on a device
        list.startService(new Intent(list, LeadExportService.class));
        mHost.settle();
        // The export goes into a Leads folder under Downloads. Exactly one file is expected from
        // the single run.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/Leads/").listFiles();
        assertEquals(1, files.length);
        String csv = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        // The header's column order is fixed. The rows below are checked against it.
        assertTrue(csv, csv.startsWith("Identifier,Scanned Data,Lead User Id,First Name,Last Name,Title,Company,Image,Email,Notes,"));
        assertTrue(csv, csv.contains("\nBADGE-1001,dd://BADGE-1001,1001,Ada,Lovelace,Analyst,Engine Works,"));
        assertTrue(csv, csv.contains(",ada@example.com,Wants a GridPilot demo,"));
        Notification done = shadowOf((NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        // The notification names the exported file.
        assertEquals(files[0].getName(), done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aPrintedBadgeIsReadWithTheEventsExpressionAndAnUnknownOneStaysAScannedLead() {
        Activity scanner = openScanner();
        // The format is not QRCODE, so the scan counts as a printed barcode.
        BarcodeFormat code128 = new BarcodeFormat(128, "CODE128");
        assertTrue(ActivityHost.visibleTexts(scan(scanner, "BADGE-1003", code128)).contains("Alan Turing"));
        mHost.back();
        // VISITOR-77 matches no attendee, and the details page shows the raw scanned data.
        assertTrue(ActivityHost.visibleTexts(scan(scanner, "VISITOR-77", code128)).contains("VISITOR-77"));
        mHost.back();

        JsonObject alan = record("Leads", "ScannedData", "BADGE-1003");
        assertEquals("1003", alan.getAsJsonObject("LeadUser").get("Identifier").getAsString()); // the expression's id group
        assertEquals("1003", alan.getAsJsonObject("LeadUser").get("Id").getAsString());
        assertEquals(2, alan.get("ScanType").getAsInt()); // a barcode, not a QR code
        // A lead linked to no attendee has LeadUser Id "0".
        assertEquals("0", record("Leads", "ScannedData", "VISITOR-77").getAsJsonObject("LeadUser").get("Id").getAsString());

        scanner.findViewById(R.id.explore_leads_button).findViewById(R.id.v3_button).performClick();
        assertTrue(ActivityHost.visibleTexts(mHost.settle()).containsAll(Arrays.asList("Scanned lead", "VISITOR-77", "Alan Turing")));
    }
}
