package me.welretor.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import me.welretor.StateManager;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;

/**
 * Async task that writes a follow (or unfollow) of the given user by the current user into the content
 * provider, so the profiles and the followers/following lists show it.
 */
public class ConnectionsUpdateProviderTask extends AsyncTask<String, Void, Void> {
	private Context context;
	private boolean isFollowAction;

	public ConnectionsUpdateProviderTask(Context context, boolean isFollowAction) {
		// The task holds the application context, so it does not keep an activity alive while it
		// runs.
		this.context = context.getApplicationContext();
		this.isFollowAction = isFollowAction;
	}

	@Override
	protected Void doInBackground(String... params) {
		// The followed user's id must be the first parameter. Executing with no parameters throws.
		String followedUserId = params[0];
		String currentUserId = StateManager.getUserId(context);
		ContentResolver contentResolver = context.getContentResolver();
		if (isFollowAction) {
			contentResolver.insert(UserTable.buildUserFollowingUri(currentUserId),
					User.getContentValuesForConnection(followedUserId, currentUserId));
		} else {
			// The row is named only by the selection arguments: current user id first, then the
			// followed user id.
			contentResolver.delete(UserTable.buildUserFollowingUri(currentUserId), null,
					new String[] {currentUserId, followedUserId});
		}
		// the provider tells the observers of the current user's following list; the other user's
		// followers changed too
		contentResolver.notifyChange(UserTable.buildUserFollowedByUri(followedUserId), null);
		return null;
	}
}
