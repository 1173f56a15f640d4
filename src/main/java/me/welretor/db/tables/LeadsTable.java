/*
 * Declares the lead table schema, its column names and the content URIs for leads. buildLeadForId,
 * buildLeadFortempId and buidLeadsListUri extend CONTENT_URI with one or two path segments, and
 * DEFAULT_SORT puts the highest lead_scanned_at first. createTable uses IF NOT EXISTS, so a second
 * call leaves an existing table untouched.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class LeadsTable extends BaseDatabaseTable {



    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("lead").build();
    public static final String CONTENT_TYPE = resources.getString(R.string.provider_leads_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_leads_mimeType_item);


    /**
     * Descending on lead_scanned_at; rows inserted without a scan time keep the default 0 and sort
     * after any positive value.
     */
    public static final String DEFAULT_SORT = LeadColumns.SCANNED_AT + " DESC ";


    public interface LeadColumns {


        String LEAD_ID = "lead_id";
        String FIRST_NAME = "lead_first_name";
        String LAST_NAME = "lead_last_name";
        String LEAD_USER_ID = "lead_user_id";
        String SCANNED_DATA = "lead_scanned_data";
        String NOTES = "lead_notes";
        String EMAIL = "lead_email";
        String LEAD_TITLE = "lead_title";
        String LEAD_COMPANY = "lead_company";
        String LEAD_IMAGE_URL = "lead_image_url";
        String UPDATED = "lead_updated";
        String IS_SYNCED = "lead_synced";
        String IS_SYNCING = "lead_is_syncing";
        String IDENTIFIER = "lead_identifer";
        String SCANNED_AT = "lead_scanned_at";
        String TRY_NEXT_TIME = "lead_try_next_time";
        String LEAD_SCANTYPE = "lead_scan_type";
        String LEAD_SOURCE = "lead_source";
        String TEMP_ID = "lead_temp_id";
        String LEAD_QUALITFICATION_VALUES = "lead_qualification";
        String LEAD_SYNC_RETRIES = "lead_sync_retries";
        String LEAD_CAPTURER_ID = "lead_capturer_id";

    }

    /**
     * Shape lead/{localId}; buildLeadFortempId inserts the fixed temp segment, giving
     * lead/temp/{tempId}, so the two shapes differ in segment count.
     */
    public static final Uri buildLeadForId(String localId) {
        return CONTENT_URI.buildUpon().appendPath(localId).build();
    }

    public static final Uri buildLeadFortempId(String tempId) {
        return CONTENT_URI.buildUpon().appendPath("temp").appendPath(tempId).build();
    }


    public static final Uri buidLeadsListUri() {
        return CONTENT_URI.buildUpon().appendPath("all_expect_unsynced").build();


    }

    public static void createTable(SQLiteDatabase db) {

        // lead_id is unique with ON CONFLICT REPLACE, so inserting a lead_id that is already
        // present replaces that row. Because lead_id is nullable and SQLite treats NULLs as
        // distinct in a UNIQUE constraint, any number of rows without a lead_id can coexist.
        // Unless the insert sets them, lead_synced starts at 1 and lead_is_syncing at 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS lead ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + LeadColumns.LEAD_ID + " TEXT , "
                + LeadColumns.FIRST_NAME + " TEXT, "
                + LeadColumns.LAST_NAME + " TEXT, "
                + LeadColumns.LEAD_USER_ID + " TEXT, "
                + LeadColumns.SCANNED_DATA + " TEXT, "
                + LeadColumns.NOTES + " TEXT, "
                + LeadColumns.EMAIL + " TEXT, "
                + LeadColumns.LEAD_TITLE + " TEXT, "
                + LeadColumns.LEAD_COMPANY + " TEXT, "
                + LeadColumns.LEAD_IMAGE_URL + " TEXT, "
                + LeadColumns.UPDATED + " INTEGER DEFAULT 0, "
                + LeadColumns.IS_SYNCED + " INTEGER DEFAULT 1, "
                + LeadColumns.IS_SYNCING + " INTEGER DEFAULT 0, "
                + LeadColumns.IDENTIFIER + " TEXT  , "
                + LeadColumns.SCANNED_AT + " INTEGER DEFAULT 0 , "
                + LeadColumns.TRY_NEXT_TIME + " INTEGER DEFAULT 0, "
                + LeadColumns.LEAD_SCANTYPE + " INTEGER , "
                + LeadColumns.LEAD_SOURCE + " INTEGER , "
                + LeadColumns.TEMP_ID + " TEXT , "
                + LeadColumns.LEAD_QUALITFICATION_VALUES + " INTEGER , "
                + LeadColumns.LEAD_SYNC_RETRIES + " INTEGER , "
                + LeadColumns.LEAD_CAPTURER_ID + " INTEGER DEFAULT 0 , "
                + " UNIQUE (" + LeadColumns.LEAD_ID + ") ON CONFLICT REPLACE)");
    }




    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS lead");
    }


}
