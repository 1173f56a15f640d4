/*
 * Writes one User to the content provider off the main thread. Only params[0] is used; it is
 * inserted at the URI built from its id, with values from User.getContentValuesForUser.
 */
package me.welretor.ui;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import me.welretor.db.tables.UserTable;
import me.welretor.model.User;

/**
 * Async task that inserts the given user into the content provider.
 */
public class UserUpdateContentProviderTask extends AsyncTask<User, Void, Void> {
	private Context context;

	public UserUpdateContentProviderTask(Context context) {
		// Holds the application context, so the running task keeps no reference to the calling
		// activity.
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(User... params) {
		Uri uri = UserTable.buildGetByUserId(params[0].getId());
		context.getContentResolver().insert(uri, User.getContentValuesForUser(params[0]));
		return null;
	}

}
