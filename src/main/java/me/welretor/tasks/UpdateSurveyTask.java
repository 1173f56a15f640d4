/*
 * Writes a survey's started and completed flags into the survey reference table on a background
 * thread, then calls an optional callback on the main thread. The static helpers build a reference
 * with the right flags and run the task. A global survey (blank item id) is only ever updated and
 * never inserted. A survey tied to an item is updated, or inserted when no row matched. Each path
 * notifies its own survey URI.
 */
package me.welretor.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.tables.SurveyReferenceTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.model.SurveyReference;

import org.apache.commons.lang3.StringUtils;

public class UpdateSurveyTask extends AsyncTask<SurveyReference, Void, Void> {

    private Context mContext;
    private SurveyUpdatedCallback mCallback;

    public UpdateSurveyTask(Context context, SurveyUpdatedCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }



    @Override
    protected Void doInBackground(SurveyReference... params) {
        // Only the first reference is read: extra arguments are ignored, and a call with none
        // throws.
        SurveyReference surveyRef = params[0];
        ContentValues contentValues = DDProvider.getContentValuesForSurveyReference(surveyRef.getItemMappingId(), surveyRef.getSurveyId(), surveyRef.getItemId(), surveyRef.isStarted(), surveyRef.isCompleted());
        Uri table = SurveyReferenceTable.CONTENT_URI;
        String where;
        // isBlank treats null, empty and whitespace-only ids alike, so an item id of " " goes down
        // the global branch and matches rows whose item_id IS NULL.
        if(StringUtils.isBlank(surveyRef.getItemId())) {
            /* Global survey */
            where = "survey_id = ? AND item_id IS NULL";
            mContext.getContentResolver().update(table, contentValues, where, new String[]{surveyRef.getSurveyId()});
            /* Notify global survey uri */
            mContext.getContentResolver().notifyChange(SurveyTable.GLOBAL_SURVEY_URI, null);
        } else {
            /* Need to check if we have any rows that match the Id, if not, we need to insert */
            where = "survey_id = ? AND item_id = ?";
            int rowsUpdated = mContext.getContentResolver().update(table, contentValues, where, new String[]{surveyRef.getSurveyId(), surveyRef.getItemId()});
            // Zero updated rows means no row exists yet for this survey and item pair, so the same
            // values are inserted as a new row.
            if(rowsUpdated == 0) {
                mContext.getContentResolver().insert(table, contentValues);
            }
            /* Notify item id uri */
            mContext.getContentResolver().notifyChange(SurveyTable.buildSurveysForItemIdUri(surveyRef.getItemId()), null);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the main thread once the write is done; a null callback is allowed and simply
        // skipped.
        if(mCallback != null) {
            mCallback.surveyUpdated();
        }
    }

    /**
     * Uses the application instance as the context, so callers need no context of their own; only
     * the started flag is set.
     */
    public static void startSurvey(String surveyId, String itemId, SurveyUpdatedCallback callback) {
        Context context = WelreTorApplication.getInstance();
        SurveyReference startSurveyReference = new SurveyReference();
        startSurveyReference.setSurveyId(surveyId);
        startSurveyReference.setItemId(itemId);
        startSurveyReference.setStarted(true);
        new UpdateSurveyTask(context, callback).execute(startSurveyReference);
    }

    /**
     * Sets started as well as completed, so a survey finished without a recorded start still reads
     * as started.
     */
    public static void completeSurvey(String surveyId, String itemId, SurveyUpdatedCallback callback) {
        Context context = WelreTorApplication.getInstance();
        SurveyReference desktopCompleteSurvey = new SurveyReference();
        desktopCompleteSurvey.setSurveyId(surveyId);
        desktopCompleteSurvey.setItemId(itemId);
        desktopCompleteSurvey.setStarted(true);
        desktopCompleteSurvey.setCompleted(true);
        new UpdateSurveyTask(context, callback).execute(desktopCompleteSurvey);
        // This runs right after execute queues the task, so the state manager can record
        // completion before the database write has happened.
        StateManager.storeSurveyComplete(surveyId, itemId);
    }

    /**
     * Called with no arguments after the reference row has been written.
     */
    public interface SurveyUpdatedCallback {
        public void surveyUpdated();
    }
}
