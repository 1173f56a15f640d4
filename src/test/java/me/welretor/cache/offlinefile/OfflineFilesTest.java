package me.welretor.cache.offlinefile;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.db.tables.FileTable;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.onboarding.OfflineFileDownloadPermissionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Download event files for offline use: with the event's ENABLE_OFFLINE_FILES_DOWNLOAD setting on, the
 * onboarding flow asks after sign-in; allowing hands the event's files and item files to Android's DownloadManager
 * (DownloadFileService), and a completed download is recorded on the file's row (DownloadManagerBroadcastReceiver),
 * as the file list reads it. Declining keeps the files off the DownloadManager and the question is not asked again.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineFilesTest {

    /**
     * One server for the whole class; both tests sign in against it.
     */
    private static StandInServer sServer;
    private final ActivityHost mHost = new ActivityHost();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new StandInServer().start();
        // Set before any sign-in, so the event loaded during onboarding already has offline files
        // turned on.
        sServer.setEventSetting("ENABLE_OFFLINE_FILES_DOWNLOAD", "true");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /**
     * Unlike SignIn.signIn, which requires the main screen, this ends on the offline files
     * question that follows the event picker.
     */
    private Activity signInAndPickTheEvent() {
        Activity screen = mHost.launch();
        ((EditText) screen.findViewById(R.id.emailAddress)).setText("ada@example.com");
        screen.findViewById(R.id.submit_button).performClick();
        screen = mHost.settle();
        ((EditText) screen.findViewById(R.id.password)).setText("ada-password");
        screen.findViewById(R.id.submit_button).performClick();
        screen = mHost.settle();
        ListView events = (ListView) screen.findViewById(R.id.event_picker_list);
        events.performItemClick(events.getChildAt(0), 0, events.getItemIdAtPosition(0));
        screen = mHost.settle();
        assertEquals(OfflineFileDownloadPermissionActivity.class, screen.getClass());
        return screen;
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The venue guide's download id (null if none was recorded) and downloaded flag, as FileLinksListFragment reads them. */
    private static Object[] venueGuideRow() {
        // List 100, in the order the file list sorts its rows.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(FileTable.buildByListId("100"),
                UtilCursor.IFileQuery.PROJECTION, null, null, "file_name COLLATE LOCALIZED")) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Venue guide", cursor.getString(UtilCursor.IFileQuery.NAME));
            // No download id on the row means the file was never enqueued; it comes back as null,
            // not as 0.
            Long downloadId = cursor.isNull(UtilCursor.IFileQuery.DOWNLOAD_ID) ? null : cursor.getLong(UtilCursor.IFileQuery.DOWNLOAD_ID);
            return new Object[]{downloadId, cursor.getInt(UtilCursor.IFileQuery.IS_DOWNLOADED) == 1};
        }
    }

    @Test
    public void allowedFilesAreDownloadedAndACompletedOneIsRecorded() {
        Activity screen = signInAndPickTheEvent();
        assertTrue(ActivityHost.visibleTexts(screen).contains(screen.getString(R.string.offline_files_permission_message)));
        // The allow button.
        screen.findViewById(R.id.offline_file_download_enable).findViewById(R.id.v3_button).performClick();
        assertEquals(MainTabActivity.class, mHost.settle().getClass());

        // the venue guide (a File of list 100) and the keynote slides (an ItemFile) are enqueued, each id kept on its row
        ShadowDownloadManager downloads = downloads();
        // Two requests: the venue guide of list 100 and the keynote slides.
        assertEquals(2, downloads.getRequestCount());
        // Read from the row, so this also checks the row kept the id; unboxing fails if none was
        // recorded.
        long downloadId = (Long) venueGuideRow()[0];
        DownloadManager.Request request = downloads.getRequest(downloadId);
        assertEquals(sServer.getBaseUrl() + "/files/docs/venue-guide.pdf", shadowOf(request).getUri().toString());
        // Enqueued but not yet downloaded.
        assertEquals(false, venueGuideRow()[1]);

        // The status is set before the completion broadcast, as with a real completed download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast DownloadManager sends when a download ends, carrying its id.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        mHost.settle();
        assertEquals(true, venueGuideRow()[1]);
    }

    @Test
    public void declinedFilesStayOffTheDownloadManagerAndTheQuestionIsNotAskedAgain() {
        signInAndPickTheEvent().findViewById(R.id.offline_file_download_cancel).performClick();
        assertEquals(MainTabActivity.class, mHost.settle().getClass());
        assertEquals(0, downloads().getRequestCount());
        // Launching again goes straight to the main screen: still signed in, and the question is
        // not asked again.
        assertEquals(MainTabActivity.class, mHost.launch().getClass());
    }
}
