/*
 * Stand-in for the device calendar (the com.android.calendar provider Robolectric lacks): one local calendar and
 * the events written into it, in an in-memory SQLite database. Calendars and Events rows are queried, inserted and
 * deleted (by id, with a selection) as CalendarContract names them. Tests register it with register().
 */
package me.welretor.stubs.server;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

public final class CalendarProviderStandIn extends ContentProvider {

    private SQLiteDatabase mDb;

    /** Installs the provider under the calendar authority with one calendar of that name. */
    public static CalendarProviderStandIn register(String calendarName) {
        CalendarProviderStandIn provider = Robolectric.buildContentProvider(CalendarProviderStandIn.class).create(CalendarContract.AUTHORITY).get();
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarName);
        provider.mDb.insert("Calendars", null, calendar);
        return provider;
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT)");
        mDb.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, calendar_id TEXT, title TEXT, description TEXT,"
                + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        // Every path but calendars, reminders and attendees among them, reads and writes Events
        // here; the device provider keeps those in tables of their own.
        return uri.getPathSegments().get(0).equals("calendars") ? "Calendars" : "Events";
    }

    private static String byId(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        String id = "_id = " + ContentUris.parseId(uri);
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(table(uri), projection, byId(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(table(uri), byId(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(table(uri), values, byId(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
