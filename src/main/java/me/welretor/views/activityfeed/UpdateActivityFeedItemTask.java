package me.welretor.views.activityfeed;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.model.activityfeed.ActivityFeedItem;

/**
 * Saves an activity feed item and notifies listeners of the change.
 */
public class UpdateActivityFeedItemTask extends AsyncTask<Void, Void, Void> {

    private ActivityFeedItem mActivityFeedItem;
    private Context mContext;
    /**
     * One shared parser builds the content values for every task.
     */
    private static Gson sGson = Utils.createGsonParser();

    public UpdateActivityFeedItemTask(Context context, ActivityFeedItem activityFeedItem) {
        super();
        // Keeps only the application context, so a pending task does not hold on to an activity.
        mContext = context.getApplicationContext();
        mActivityFeedItem = activityFeedItem;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (mContext != null) {
            // Inserts the row, then posts the group event, then notifies observers of the activity
            // URI. The event is posted from this background thread.
            mContext.getContentResolver().insert(ActivityTable.CONTENT_URI, mActivityFeedItem.getContentValues(sGson));
            // Fire off an event to let any view know that they should update once doing this
            EventBus.getDefault().post(new ActivityGroupModifiedEvent(mActivityFeedItem.getActivityGroupId()));
            mContext.getContentResolver().notifyChange(ActivityTable.buildbyActivityId(mActivityFeedItem.getActivityId()), null);
        }
        return null;
    }
}
