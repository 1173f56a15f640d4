/*
 * Exports every lead row from the leads content provider to a CSV file in a "Leads" folder under
 * the public Downloads directory. The work runs in onHandleIntent on the IntentService worker
 * thread. It writes a header row and then one row per lead through createAndAddLabel, and after
 * each row it reposts a foreground progress notification. mRowsCount, taken from the cursor count,
 * is shared with updateNotification as the progress maximum. On success the progress notification
 * is removed and a second notification opens the file. On IOException a toast is shown instead,
 * and the writer and cursor are closed in every case.
 */
package me.welretor.util.offline;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import me.welretor.R;
import me.welretor.db.tables.LeadsTable;
import me.welretor.model.Lead;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.StorageUtils;

public class LeadExportService extends IntentService{
    private final static String SERVICE_TAG = "ExportLeadService";
    private final static String LEADS = "LEADS";
    /**
     * Kept apart from NOTIFICATION_ID so the completion notice survives stopForeground(true),
     * which removes only the progress one.
     */
    private static final int _EXPORT_COMPLETED_NOTIFICATION_ID=1001;
    private static final int NOTIFICATION_ID = 1000;
    /**
     * Appended to the Downloads directory name, so the export lands in a "Leads" subfolder.
     */
    private static final String STORAGE_DIR = "/Leads/";
    private static final String COMMA_DELIMITER = ",";
    private static final String NEW_LINE_SEPARATOR = "\n";
    /**
     * Progress maximum read by updateNotification. The first updateNotification(0) call runs
     * before this is set, so that call uses the value already held, which is 0 on a fresh
     * instance.
     */
    private int mRowsCount;

    public LeadExportService() {
        super(SERVICE_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ContentResolver resolver = getContentResolver();

        // When storage is not writable the intent is dropped silently, with no notification and no
        // toast.
        if(StorageUtils.isExternalStorageWriteAvailable()){
            File pathFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS+STORAGE_DIR);
            Cursor c = null;
            FileWriter newFileWriter = null;

            try{
                // The result of mkdir is ignored; it returns false when the folder already exists,
                // and the export goes on.
                pathFile.mkdir();
                // There is no selection, so every row the provider returns is exported, with the
                // newest scan first.
                c = resolver.query(LeadsTable.CONTENT_URI, UtilCursor.ILeadsQuery.PROJECTION,null, null,
                        "lead_scanned_at DESC ");

                // The name uses whole seconds: at 1234567 ms it is "LEADS1234.csv". Two exports in
                // the same second use the same name, and FileWriter overwrites the earlier file.
                File fileName = new File(pathFile,createLeadFileName());
                newFileWriter =  new FileWriter(fileName);

                // Makes the service foreground before any rows are written, so the whole loop runs
                // with a visible progress notification.
                updateNotification(0);

                createTitleRowInWorkSheet(newFileWriter);
                mRowsCount = c.getCount();
                int mRowsUploaded = 0;
                // The cursor starts before the first row, so moveToNext visits each row once. An
                // empty result leaves a file with only the header.
                while(c.moveToNext()){
                    mRowsUploaded++;

                    Lead lead = new Lead(c);

                    // The order of these eleven calls must match the header in
                    // createTitleRowInWorkSheet. Only the last call passes true, which ends the
                    // row.
                    createAndAddLabel(lead.getLeadUser().getIdentifier(),newFileWriter,false);
                    createAndAddLabel(lead.getScannedData(),newFileWriter,false);
                    createAndAddLabel(lead.getLeadUser().getId(),newFileWriter,false);
                    createAndAddLabel(lead.getLeadUser().getFirstName(),newFileWriter,false);
                    createAndAddLabel(lead.getLeadUser().getLastName(),newFileWriter,false);
                    createAndAddLabel(lead.getLeadUser().getTitle(),newFileWriter,false);
                    createAndAddLabel(lead.getLeadUser().getCompany(),newFileWriter,false);
                    createAndAddLabel(lead.getLeadUser().getImageUrl(),newFileWriter,false);
                    createAndAddLabel(lead.getLeadUser().getEmailAddress(),newFileWriter,false);
                    createAndAddLabel(lead.getNotes(),newFileWriter,false);
                    createAndAddLabel(lead.getCreated().toString(),newFileWriter,true);

                    // With N rows the progress notification is posted N+1 times, counting the
                    // initial call with 0.
                    updateNotification(mRowsUploaded);
                }

                // Drops the progress notification first, so only the completion notification (id
                // 1001) remains.
                stopForeground(true);
                makeCompletedNotification(fileName);
            }catch(IOException e){
                showErrorMessageAndQuit(getString(R.string.failed_to_export_leads));
                DDLog.e("LeadsExportService",e.getMessage(),e);
            }finally{
                // Runs on both success and failure so the file handle and the cursor are released.
                // A failure while closing is only printed.
                if (newFileWriter != null) {
                    try {
                        newFileWriter.flush();
                        newFileWriter.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if(c!=null){
                    c.close();
                }
            }

        }

    }
    /**
     * The toast must be posted to the main looper because this runs on the worker thread.
     * stopForeground runs at once on the calling thread, before the toast appears; the service
     * itself ends when onHandleIntent returns.
     */
    private void showErrorMessageAndQuit(final String msg){
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
        stopForeground(true);
    }
    private void makeCompletedNotification(File file) {
        // setDataAndType replaces the data set in the constructor and adds the "text/csv" type, so
        // tapping offers apps that view CSV files.
        Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        intent.setDataAndType(Uri.fromFile(file), "text/csv");

        // FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent with request code 0 and
        // replaces it.
        PendingIntent mPendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext());
        mBuilder
                .setContentTitle(getString(R.string.leads_exported))
                .setColor(UIUtils.getPrimaryColor(getApplicationContext()))
                .setLargeIcon(UIUtils.getAppIconAsBitmap(getApplicationContext()))
                .setContentText(file.getName())
                .setSmallIcon(R.drawable.notifications_icon)
                .setTicker(getString(R.string.leads_exported))
                .setContentIntent(mPendingIntent);
        Notification notification = mBuilder.build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A fixed id means a later export's completion notice replaces the previous one.
        notificationManager.notify(_EXPORT_COMPLETED_NOTIFICATION_ID,notification);

    }

    /**
     * Writes the header row; the column order here fixes the order the data rows in onHandleIntent
     * must follow.
     */
    private void createTitleRowInWorkSheet(FileWriter fileWriter) throws IOException {
        createAndAddLabel("Identifier",fileWriter,false);
        createAndAddLabel("Scanned Data",fileWriter,false);
        createAndAddLabel("Lead User Id",fileWriter,false);
        createAndAddLabel("First Name",fileWriter,false);
        createAndAddLabel("Last Name",fileWriter,false);
        createAndAddLabel("Title",fileWriter,false);
        createAndAddLabel("Company",fileWriter,false);
        createAndAddLabel("Image",fileWriter,false);
        createAndAddLabel("Email",fileWriter,false);
        createAndAddLabel("Notes",fileWriter,false);
        createAndAddLabel("Date Scanned",fileWriter,true);
    }

    /**
     * Quotes a field holding a comma, quote, CR or LF, and doubles its inner quotes. For example,
     * a,"b" becomes "a,""b""". A null value skips the check and goes to append unchanged.
     */
    private void createAndAddLabel(String data, FileWriter fileWriter, boolean lastColumn) throws  IOException{
        if (data != null && (data.contains(COMMA_DELIMITER) || data.contains("\"") || data.contains("\n") || data.contains("\r"))) {
            data = "\"" + data.replace("\"", "\"\"") + "\"";
        }
        fileWriter.append(data);
        // The last column ends the row with "\n" instead of a comma, so rows have no trailing
        // delimiter.
        if(lastColumn) fileWriter.append(NEW_LINE_SEPARATOR);
        else fileWriter.append(COMMA_DELIMITER);
    }

    /**
     * Builds the name from "LEADS", the current time in seconds and ".csv"; see the example at the
     * file creation above.
     */
    private String createLeadFileName(){
        return LEADS+(System.currentTimeMillis()/1000)+".csv";
    }

    /**
     * Rebuilds the whole progress notification on each call. The bar is determinate, with maximum
     * mRowsCount and current rowsUploaded, and the text shows the same two counts, for example 3
     * and 10. Tapping opens the lead list.
     */
    private void updateNotification(int rowsUploaded){
        Intent intent =  new Intent(getApplicationContext(), LeadListFragmentActivity.class);
        PendingIntent mPendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext());
        mBuilder
                .setContentTitle( getString(R.string.exporting_leads))
                .setColor(UIUtils.getPrimaryColor(getApplicationContext()))
                .setLargeIcon(UIUtils.getAppIconAsBitmap(getApplicationContext()))
                .setContentText(getString(R.string.exporting_leads_progress_text,rowsUploaded,mRowsCount))
                .setSmallIcon(R.drawable.notifications_icon)
                .setProgress(mRowsCount,rowsUploaded,false)
                .setTicker(getString(R.string.exporting_leads))
                .setContentIntent(mPendingIntent);
        notification = mBuilder.build();
        // Reusing NOTIFICATION_ID updates the same foreground notification in place rather than
        // stacking new ones.
        startForeground(NOTIFICATION_ID,notification);
    }
}
