/*
 * A queue of leads stored in the leads table through the content provider, behind the
 * PerisitantTask interface. Pending entries are rows with lead_synced = 0 whose lead_capturer_id
 * is the logged-in user. add inserts a row and starts CacheBoundService. peek returns the pending,
 * not-syncing row with the smallest lead_try_next_time. remove writes the lead's values back to
 * its unsynced temp-id row rather than deleting it. One instance is kept in a static field, and
 * creating it starts the service if work is pending.
 */
package me.welretor.util.offline;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import me.welretor.StateManager;
import me.welretor.db.tables.LeadsTable;
import me.welretor.model.Lead;
import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.StringUtils;

public class LeadTaskQueueHelper implements PerisitantTask<Lead> {
    /**
     * Set inside the constructor, so create hands back this same object on every later call.
     */
    private static LeadTaskQueueHelper instance = null;
    private Context mContext;

    private LeadTaskQueueHelper(Context context){
        mContext = context;
        instance = this;

        // Queries the table during construction and starts the service only when unsynced rows
        // exist.
        if (size() > 0) {
            startService();
        }
    }

    /**
     * The context from the first call is the one kept; later calls return the existing instance
     * whatever context they pass.
     */
    public static LeadTaskQueueHelper create(Context context, Gson gson){
        return (instance == null ? new LeadTaskQueueHelper(context) : instance);
    }

    public void update(Lead lead,boolean sync){
        String where;
        // A server id selects by lead_id as an unquoted value, for example "lead_id = 42".
        // Otherwise the row is selected by quoted temp id, for example "lead_temp_id = 'abc'".
        if(StringUtils.isNotEmpty(lead.getId())){
            where = String.format("%s = %s","lead_id",lead.getId());
        }else{
            where = String.format("%s = '%s'","lead_temp_id",lead.getTempId());
        }


        mContext.getContentResolver().update(LeadsTable.CONTENT_URI, Lead.getContentValuesForLead(lead),
                where, null);
        // The service starts only when the caller asks for a sync; otherwise the row is just
        // saved.
        if(sync) {
            startService();
        }
    }

    @Override
    public int size(){
        int size = 0;
        // When no user is logged in the size is 0 and no query is made.
        if(StateManager.isLoggedIn(mContext)) {
            String loggedInUser = StateManager.getUserId(mContext);
            Cursor cursor = mContext.getContentResolver().query(LeadsTable.CONTENT_URI, new String[]{"lead._id"},
                    " lead_synced =0 and lead_capturer_id = " + loggedInUser, null, null);
            if (cursor != null) {
                size = cursor.getCount();
                cursor.close();
            }
        }
        return size;
    }

    @Override
    public void add(Lead lead) {
        Uri uri = LeadsTable.buildLeadFortempId(""+lead.getTempId());
        mContext.getContentResolver().insert(uri, Lead.getContentValuesForLead(lead));

        startService();
    }

    @Override
    public Lead peek() {
        // The "LIMIT 1" in the sort argument fetches one row, the earliest lead_try_next_time.
        // Rows with lead_is_syncing set are skipped, so a lead already in flight is not handed out
        // again.
        String loggedInUser = StateManager.getUserId(mContext);
        Cursor cursor = mContext.getContentResolver().query(LeadsTable.CONTENT_URI,
                UtilCursor.ILeadsQuery.PROJECTION,
                "lead_synced =0 and lead_is_syncing =0 and lead_capturer_id = " + loggedInUser,
                null, "lead_try_next_time LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The cursor is closed before returning, on both the found and the empty path.
                Lead badge = new Lead(cursor);
                cursor.close();
                return badge;
            }else{
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public void remove(Lead lead) {
        // The row stays in the table; the where clause means only a still-unsynced row with this
        // temp id takes the new values.
        Uri uri = LeadsTable.buildLeadFortempId(""+lead.getTempId());
        mContext.getContentResolver().update(uri, Lead.getContentValuesForLead(lead),
                "lead_temp_id =  '"+lead.getTempId()+"' and lead_synced = 0 ", null);
    }

    private void startService(){
        Intent intent = new Intent(mContext, CacheBoundService.class);
        mContext.startService(intent);
    }

}
