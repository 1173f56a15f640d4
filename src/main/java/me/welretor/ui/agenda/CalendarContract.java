/*
 * Builds the ContentProvider inputs for syncing My agenda into the device calendar: a projection
 * for listing calendars, and operation batches that delete events by id and insert one event per
 * session. Both batch methods return a new list and apply nothing themselves; the caller hands the
 * list to ContentResolver.applyBatch. The framework class is always written with its full package
 * name because this class has the same simple name.
 */
package me.welretor.ui.agenda;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentUris;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import me.welretor.model.Item;

/**
 * The device calendar rows that MyAgendaCalendarSync reads and writes: the calendars it can sync into, and the
 * batches that remove the events it wrote before and insert one event per session on my agenda.
 */
@TargetApi(14)
public class CalendarContract {

    public interface ICalendarQuery {
        /**
         * Column order is fixed, so a cursor read with this projection has the calendar id at
         * index 0 and its display name at index 1.
         */
        String[] PROJECTION = {
                android.provider.CalendarContract.Calendars._ID,
                android.provider.CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
        };
    }

    public static ArrayList<ContentProviderOperation> getCalendarEventDeleteOperationBatch(String[] eventIds, String calendarId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (String eventId : eventIds) {
            // Each delete targets the event's own URI and also requires its CALENDAR_ID to match,
            // so an id that belongs to another calendar deletes nothing. An id that is not a
            // decimal number makes Long.parseLong throw before any batch is returned.
            operations.add(ContentProviderOperation
                    .newDelete(ContentUris.withAppendedId(android.provider.CalendarContract.Events.CONTENT_URI, Long.parseLong(eventId)))
                    .withSelection(android.provider.CalendarContract.Events.CALENDAR_ID + "=?", new String[]{calendarId})
                    .build());
        }
        return operations;
    }

    public static ArrayList<ContentProviderOperation> getCalendarEventInsertOperationBatch(List<AgendaViewModel> agendaViewModels, String calendarId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (AgendaViewModel agendaViewModel : agendaViewModels) {
            Item item = agendaViewModel.getItem();
            // Rows without an item or a start time get no event, so the batch can be shorter than
            // the list passed in.
            if (item == null || item.getStartDate() == null) {
                continue;
            }
            long start = item.getStartDate().getTime();
            // A missing end date gives a zero-length event: a start of 1000 also becomes DTEND
            // 1000. Both times are epoch milliseconds, stored with the device's default time zone
            // id.
            long end = item.getEndDate() != null ? item.getEndDate().getTime() : start;
            operations.add(ContentProviderOperation.newInsert(android.provider.CalendarContract.Events.CONTENT_URI)
                    .withValue(android.provider.CalendarContract.Events.CALENDAR_ID, calendarId)
                    .withValue(android.provider.CalendarContract.Events.TITLE, item.getName())
                    .withValue(android.provider.CalendarContract.Events.DESCRIPTION, item.getDescription())
                    .withValue(android.provider.CalendarContract.Events.EVENT_LOCATION, item.getLocation())
                    .withValue(android.provider.CalendarContract.Events.DTSTART, start)
                    .withValue(android.provider.CalendarContract.Events.DTEND, end)
                    .withValue(android.provider.CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID())
                    .build());
        }
        return operations;
    }
}
