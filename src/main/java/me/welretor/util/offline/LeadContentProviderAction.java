package me.welretor.util.offline;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import me.welretor.model.Lead;

/**
 * Writes a lead to the lead table in the background and queues it for sending (CacheBoundService):
 * a new scan is added (INSERT, the default), an edited lead (notes, qualification) is updated (UPDATE).
 */
public class LeadContentProviderAction extends AsyncTask<Lead, Void, Void> {

    public enum LeadContentProviderActionOperations {
        INSERT,
        UPDATE
    }

    private final Context mContext;
    private final LeadContentProviderActionOperations mOperation;

    public LeadContentProviderAction(Activity activity) {
        this(activity, LeadContentProviderActionOperations.INSERT);
    }

    public LeadContentProviderAction(Activity activity, LeadContentProviderActionOperations operation) {
        // Keeps the application context, so the background task does not hold on to the activity.
        mContext = activity.getApplicationContext();
        mOperation = operation;
    }

    @Override
    protected Void doInBackground(Lead... leads) {
        // A queue helper is made for each run, on the background thread.
        LeadTaskQueueHelper queue = LeadTaskQueueHelper.create(mContext, new Gson());
        for (Lead lead : leads) {
            // Every lead passed in gets the same operation. Anything but UPDATE adds the lead.
            if (mOperation == LeadContentProviderActionOperations.UPDATE) {
                queue.update(lead, true);
            } else {
                queue.add(lead);
            }
        }
        return null;
    }
}
