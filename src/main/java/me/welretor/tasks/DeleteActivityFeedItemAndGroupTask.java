package me.welretor.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import me.welretor.WelreTorApplication;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;

import org.apache.commons.lang3.StringUtils;

/**
 * Removes a deleted activity (a check-in) and the activity group that shows it from the local activity feed.
 */
public class DeleteActivityFeedItemAndGroupTask extends AsyncTask<Void, Void, Void> {
    private final String mActivityId;
    private final String mActivityGroupId;
    private final Context mContext;

    public DeleteActivityFeedItemAndGroupTask(String activityId, String activityGroupId) {
        mActivityId = activityId;
        mActivityGroupId = activityGroupId;
        // The application context is used, so the background work holds no screen.
        mContext = WelreTorApplication.getInstance().getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // A blank id skips its delete, so either id may be given alone.
        if (StringUtils.isNotBlank(mActivityId)) {
            contentResolver.delete(ActivityTable.buildbyActivityId(mActivityId), null, null);
        }
        if (StringUtils.isNotBlank(mActivityGroupId)) {
            contentResolver.delete(ActivityGroupTable.buildbyActivityGroupId(mActivityGroupId), null, null);
        }
        // the feeds list the groups: let them reload without the deleted one
        contentResolver.notifyChange(ActivityGroupTable.CONTENT_URI, null);
        return null;
    }
}
