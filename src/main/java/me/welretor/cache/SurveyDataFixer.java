/*
 * Marks locally stored surveys as completed or started from the question responses in a user dump,
 * then copies completed surveys into StateManager. updateCompletedAndStartedSurveys groups the
 * response question ids by item id and turns each group into one content-provider update whose URI
 * carries the ids. It applies all of them as a single batch, then reads the survey reference table
 * back to record each completed survey. The constructor refuses the main thread, since these
 * methods run content-provider batches and queries synchronously.
 * markUserQuestionResponsesAsAnswered separately records every response's question id in
 * StateManager.
 */
package me.welretor.cache;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.db.tables.SurveyReferenceTable;
import me.welretor.model.SurveyQuestionResponse;
import me.welretor.model.SurveyReference;
import me.welretor.model.UserDump;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class SurveyDataFixer {
    private UserDump mUserDump;

    public SurveyDataFixer(UserDump userDump) {
        mUserDump = userDump;
        // Construction throws IllegalArgumentException when called on the main looper's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("Cannot invoked from main thread");
        }
    }

    public void updateCompletedAndStartedSurveys(Context context) {
        Map<String, Set<String>> surveyQuestionIdsByItemId = groupSurveyQuestionResponsesByItemId(mUserDump.getSurveyQuestionResponses());
        ArrayList<ContentProviderOperation> batch = getBatchOperationsForSurveyUpdate(surveyQuestionIdsByItemId);
        String authority = context.getResources().getString(R.string.provider_authority);
        try {
            // A failing batch is only logged; the StateManager pass below still runs and reflects
            // whatever the table holds at that point.
            context.getContentResolver().applyBatch(authority, batch);
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        }
        updateStateMangerWithCompletedSurveys(context);
    }

    public Map<String, Set<String>> groupSurveyQuestionResponsesByItemId(List<SurveyQuestionResponse> surveyQuestionResponses) {
        Map<String, Set<String>> questionsByItemIdMap = new HashMap<>();
        for(SurveyQuestionResponse surveyQuestionResponse : surveyQuestionResponses) {
            // A fresh set is made per response and swapped for the stored one when the item is
            // already present, so question ids collect per item and duplicates collapse: responses
            // (A,q1), (A,q2), (A,q1), (B,q1) give {A:{q1,q2}, B:{q1}}. A null item id becomes a
            // key of its own.
            Set<String> existingIds = new HashSet<>();
            if(questionsByItemIdMap.containsKey(surveyQuestionResponse.getItemId())) {
                existingIds = questionsByItemIdMap.get(surveyQuestionResponse.getItemId());
            }
            existingIds.add(surveyQuestionResponse.getQuestionId());
            questionsByItemIdMap.put(surveyQuestionResponse.getItemId(), existingIds);
        }

        return questionsByItemIdMap;
    }

    public void markUserQuestionResponsesAsAnswered(){
        List<String> questionResponseIds = getAnsweredQuestionId();
        for(String s : questionResponseIds){
            // A question id that appears in several responses is stored once per occurrence.
            StateManager.storeSurveyQuestionAnswered(s,null);
        }
    }

    private void updateStateMangerWithCompletedSurveys(Context context) {
        Uri surveyUri = SurveyReferenceTable.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(surveyUri, UtilCursor.ISurveyReferenceQuery.PROJECTION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SurveyReference survey = new SurveyReference(cursor);
                // Only completed rows that have an item id are recorded; incomplete surveys are
                // not touched in StateManager.
                if (survey.isCompleted() && survey.getItemId() != null) {
                    StateManager.storeSurveyComplete(survey.getSurveyId(), survey.getItemId());
                }
            }
            cursor.close();
        }
    }

    private ArrayList<ContentProviderOperation> getBatchOperationsForSurveyUpdate(Map<String, Set<String>> surveyQuestionIdsByItemId) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        for(String itemId : surveyQuestionIdsByItemId.keySet()) {
            // The lookup must use the original key before it is blanked below, so a null or
            // whitespace item id still finds its set. Ids are comma-joined in set iteration order,
            // for example q1,q2.
            String questionIds = StringUtils.join(surveyQuestionIdsByItemId.get(itemId), ",");
            // Null, empty or whitespace item ids are sent as an empty string.
            itemId = StringUtils.isNotBlank(itemId) ? itemId : "";
            Uri uri = SurveyQuestionsTable.buildUpdateCompletedSurveyIdsForQuestionReponsesUri(questionIds, itemId);
            batch.add(
                    ContentProviderOperation.newUpdate(uri)
                            .withValue("dummy", "value")
                            .build());
        }
        return batch;
    }

    protected List<String> getAnsweredQuestionId(){
        List<SurveyQuestionResponse> surveyQuestionResponses = mUserDump.getSurveyQuestionResponses();
        List<String> questionResponseIds = new ArrayList<>();
        for(SurveyQuestionResponse surveyQuestionResponse : surveyQuestionResponses){
            questionResponseIds.add(surveyQuestionResponse.getQuestionId());
        }
        return questionResponseIds;
    }
}
