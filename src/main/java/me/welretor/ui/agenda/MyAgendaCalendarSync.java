/*
 * Copies the user's agenda into the device calendar on a background thread and reports the outcome
 * with a toast. doInBackground queries the calendars ordered by id and uses the first row. It
 * deletes the events whose ids the previous run saved, inserts the given agenda items as one
 * batch, and saves the new event ids as a comma-joined string for the next run. The calendar name
 * it stores in calenderName is read by onPostExecute on the UI thread to build the success
 * message, and the integer result codes carry the outcome between the two methods.
 */
package me.welretor.ui.agenda;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

@TargetApi(14)
public class MyAgendaCalendarSync extends AsyncTask<List<AgendaViewModel>, Void, Integer> {

    private static final String TAG = LogUtils.getTag(MyAgendaCalendarSync.class);
    private static final String AUTHORITY = "com.android.calendar";
    private static final String TOKENIZER = ",";
    private static final String SYNCED_EVENT_KEY = "synced_event_calendar";
    /**
     * Result codes returned by doInBackground; onPostExecute shows the generic error for any value
     * other than SUCCESS or NO_CALENDAR.
     */
    private static final int NO_CALENDAR = 1;
    private static final int ERROR = 2;
    private static final int SUCCESS = 3;
    /**
     * Written on the background thread and read in onPostExecute; it stays null unless a calendar
     * row was found.
     */
    String calenderName;



    @Override
    protected Integer doInBackground(List<AgendaViewModel>... params) {
        ContentResolver cr = WelreTorApplication.getInstance().getContentResolver();
        Cursor calenders = cr.query(
                android.provider.CalendarContract.Calendars.CONTENT_URI,
                CalendarContract.ICalendarQuery.PROJECTION,
                null,
                null,
                android.provider.CalendarContract.Calendars._ID + " ASC ");
        // A null cursor is reported the same way as a device with no calendars.
        if (calenders == null) {
            return NO_CALENDAR;
        }
        try {
            if (calenders.moveToFirst()) {
                String calendarId = calenders.getString(0);
                calenderName = calenders.getString(1);
                //Delete all previous events
                String previousEventsIds = StateManager.getPersistedString(WelreTorApplication.getInstance(), SYNCED_EVENT_KEY);
                // Removing the events saved by the last run first means a repeated sync replaces
                // them instead of duplicating them; on a first run nothing is stored and the
                // delete is skipped.
                if (!StringUtils.isBlank(previousEventsIds)) {
                    String[] allEventIds = previousEventsIds.split(TOKENIZER);
                    ArrayList<ContentProviderOperation> operations = CalendarContract.getCalendarEventDeleteOperationBatch(allEventIds, calendarId);
                    cr.applyBatch(AUTHORITY, operations);
                }

                List<AgendaViewModel> agendaViewModels = params[0];
                ArrayList<ContentProviderOperation> operations = CalendarContract.getCalendarEventInsertOperationBatch(agendaViewModels, calendarId);
                ContentProviderResult[] results = cr.applyBatch(AUTHORITY, operations);
                // Joins the last path segment of each inserted row's URI; for example, result URIs
                // ending in 41 and 42 give "41,42", which the next run splits on TOKENIZER to
                // delete those events.
                StringBuilder sb = new StringBuilder();
                int size = results.length;
                for (int i = 0; i < size; i++) {
                    sb.append(results[i].uri.getLastPathSegment());
                    if (i < size - 1) {
                        sb.append(TOKENIZER);
                    }
                }
                StateManager.keepString(WelreTorApplication.getInstance(), SYNCED_EVENT_KEY, sb.toString());
                return SUCCESS;
            }
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
            return ERROR;
        } finally {
            // Closes the cursor on every path, including the early returns inside the try.
            calenders.close();
        }

        // Reached only when the cursor has no rows.
        return NO_CALENDAR;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == SUCCESS) {
            Toast.makeText(WelreTorApplication.getInstance()
                    , WelreTorApplication.getInstance().getString(R.string.calendar_sync_complete, calenderName)
                    , Toast.LENGTH_SHORT)
                    .show();
        } else if (result == NO_CALENDAR) {
            Toast.makeText(WelreTorApplication.getInstance()
                    , WelreTorApplication.getInstance().getString(R.string.no_calendars_on_device_to_sync_with)
                    , Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(WelreTorApplication.getInstance()
                    , WelreTorApplication.getInstance().getString(R.string.generic_error_message)
                    , Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
