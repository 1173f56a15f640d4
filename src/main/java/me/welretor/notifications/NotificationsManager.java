/*
 * Keeps the notification badge count and the read state of notifications in step with the server.
 * A caller asks for the count, which restarts a cursor loader on the count URI. When that query
 * finishes, the first row's count is posted as a sticky bus event. Marking one or all
 * notifications read calls the server, then hides the matching local rows on a background task.
 */
package me.welretor.notifications;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import de.greenrobot.event.EventBus;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.events.NotificationCountUpdateEvent;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.LogUtils;

public class NotificationsManager implements LoaderManager.LoaderCallbacks<Cursor>{

	private static final String TAG = LogUtils.getTag(NotificationsManager.class);
	/**
	 * onCreateLoader and onLoadFinished branch on these ids, so they must not clash with other
	 * loaders registered on the same activity's loader manager.
	 */
	private static final int NOTIFICATION_LOADER_ID = 127;
	private static final int NOTIFICATION_COUNT_LOADER_ID = 128;
	public static final String NOTIFICATION_COUNT_KEY = "notification_count";
	public static final String NOTIFICATION_COUNT_EVENT = "notification_count_event";

	private FragmentActivity mFragmentActivity;

	public NotificationsManager(FragmentActivity pFragmentActivity) {
		mFragmentActivity = pFragmentActivity;		
	}

	/**
	 * restartLoader drops any earlier result for this id, so each call runs a fresh count query.
	 * With no activity set it does nothing.
	 */
	public void getNotificationCount() {
		if(mFragmentActivity != null){
			mFragmentActivity.getSupportLoaderManager().restartLoader(NOTIFICATION_COUNT_LOADER_ID, null, this);
		}
	}

	public void markNotificationAsRead(String pNotificationId){
		ServerApi.markNotificationRead(pNotificationId);
		// The local row is hidden off the main thread, and this update does not read or wait on
		// any server result.
		AsyncTask<String, Void, Void> markAsReadTask = new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... params) {
				String notificationId = params[0];
				ContentValues values = new ContentValues();
				values.put("notification_is_hidden", 1);
				WelreTorApplication.getInstance().getContentResolver().update(NotificationsTable.CONTENT_URI, values, "notification_id= ?", new String[]{notificationId});
				return null;
			}
		};
		markAsReadTask.execute(pNotificationId);
	}

	public void markAllNotificationAsRead(){
		ServerApi.markAllNotificationsRead();
		AsyncTask<Void, Void, Void> markAsReadTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				ContentValues cv = new ContentValues();
				cv.put("notification_is_hidden", 1);
				// A null selection applies the update to every row the content URI covers.
				WelreTorApplication.getInstance().getContentResolver().update(NotificationsTable.CONTENT_URI, cv, null, null);
				return null;
			}
		};
		markAsReadTask.execute();
	}

	@Override
	public CursorLoader onCreateLoader(int id, Bundle args) {
		CursorLoader cLoader = null;
		if(id == NOTIFICATION_LOADER_ID){
			cLoader =
					new CursorLoader(mFragmentActivity, NotificationsTable.CONTENT_URI,
							UtilCursor.INotificationQuery.PROJECTION, null, null, "notification_updated DESC");
		}else if(id == NOTIFICATION_COUNT_LOADER_ID){
			cLoader =
					new CursorLoader(mFragmentActivity, NotificationsTable.COUNT_CONTENT_URI,
							new String[]{"notification_count"}, null, null, null);
		}
		return cLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if(loader.getId() == NOTIFICATION_LOADER_ID){

		}else if(loader.getId() == NOTIFICATION_COUNT_LOADER_ID){			
			// An empty cursor posts nothing. A sticky post keeps the latest count, so a subscriber
			// that registers later still receives it.
			if (cursor.moveToFirst()){
				int count = cursor.getInt(cursor.getColumnIndex("notification_count"));
				EventBus.getDefault().postSticky(new NotificationCountUpdateEvent(count));
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
