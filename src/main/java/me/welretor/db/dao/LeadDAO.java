package me.welretor.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.StateManager;

import org.apache.commons.lang3.StringUtils;

/**
 * The leads (scanned attendees) of the exhibitor users of this device.
 */
public class LeadDAO {

    /** lead: the leads matching the caller's selection. */
    protected Cursor getLeads(String[] projection, String sortOrder, String selection, SQLiteDatabase db) {
        // The selection runs with no arguments, so it must not contain ? placeholders.
        return db.query(true, "lead", projection, selection, null, null, null, sortOrder, null);
    }

    /**
     * lead/all_expect_unsynced: the leads to list, leaving out those not yet synced that were scanned by
     * another user (one who signed in on this device before).
     */
    protected Cursor getLeadsExceptExUserUnsynced(Context context, String[] projection, String sortOrder, SQLiteDatabase db) {
        String userId = StateManager.getUserId(context);
        // A lead is listed when it is synced, or when it is unsynced but was captured by the
        // signed-in user.
        String selection = "lead_synced = 1 OR lead_capturer_id = ?";
        // A signed-out user has a null id. It is bound as an empty string because binding null
        // throws.
        return db.query(true, "lead", projection, selection, new String[] {StringUtils.defaultString(userId)},
                null, null, sortOrder, null);
    }

    /** lead/*: the lead with that lead id. */
    protected Cursor getLeadForId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        // Matches the server lead id. Temporary ids are matched by getLeadForTempId.
        return db.query(true, "lead", projection, "lead_id = ?", new String[] {uri.getLastPathSegment()},
                null, null, sortOrder, null);
    }

    /** lead/temp/*: the lead with that temporary id (given while it is not yet synced). */
    protected Cursor getLeadForTempId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        // Matches only the temporary id, which an unsynced lead carries.
        return db.query(true, "lead", projection, "lead_temp_id = ?", new String[] {uri.getLastPathSegment()},
                null, null, sortOrder, null);
    }
}
