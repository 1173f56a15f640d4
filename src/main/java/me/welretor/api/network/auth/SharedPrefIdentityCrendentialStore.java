/*
 * Persists an access token and a refresh token under fixed keys in one private preferences file,
 * and reads them back as an IdentityCredential. Every public method is synchronized on the
 * instance, so a store, get or delete on the same object never interleave. update simply delegates
 * to store, and delete removes the whole preferences file through a helper.
 */
package me.welretor.api.network.auth;

import android.content.Context;
import android.content.SharedPreferences;

import me.welretor.util.SharedPreferenceUtils;

/**
 * Stores and Retrieves IdentityCredentials from Shared Preferences.
 *
 */
public class SharedPrefIdentityCrendentialStore implements IdentityCredentialStore {

	private static final String PREFS_NAME = "credentials";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String REFRESH_TOKEN = "refresh_token";

	private SharedPreferences sharedPref;
	private Context mContext;

	/**
	 * Keeps only the application context, which outlives any activity that may be passed in.
	 */
	public SharedPrefIdentityCrendentialStore(Context context) {
		mContext = context.getApplicationContext();
	}

	/* (non-Javadoc)
	 * @see me.welretor.api.network.auth.IdentityCredentialStore#store(me.welretor.api.network.auth.IdentityCredential)
	 */
	@Override
	public synchronized void store(IdentityCredential identityCredential) {
		sharedPref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// A null token leaves the value already stored under that key untouched, so a credential
		// carrying only a new access token keeps the old refresh token.
		if (identityCredential.getAccessToken() != null) {
			editor.putString(ACCESS_TOKEN, identityCredential.getAccessToken());
		}
		if (identityCredential.getRefreshToken() != null) {
			editor.putString(REFRESH_TOKEN, identityCredential.getRefreshToken());
		}
		// commit writes synchronously, so the values are persisted by the time store returns; its
		// boolean result is not checked.
		editor.commit();
	}

	/* (non-Javadoc)
	 * @see me.welretor.api.network.auth.IdentityCredentialStore#get()
	 */
	@Override
	public synchronized IdentityCredential get() {
		sharedPref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// A key that was never stored comes back as an empty string rather than null, so get never
		// returns null tokens.
		String accessToken = sharedPref.getString(ACCESS_TOKEN, "");
		String refreshToken = sharedPref.getString(REFRESH_TOKEN, "");

		return new IdentityCredential(accessToken, refreshToken);
	}

	/* (non-Javadoc)
	 * @see me.welretor.api.network.auth.IdentityCredentialStore#delete()
	 */
	@Override
	public synchronized boolean delete() {
		SharedPreferenceUtils.deleteSharedPreference(mContext, PREFS_NAME);
		return true;
	}
	/* (non-Javadoc)
	 * @see me.welretor.api.network.auth.IdentityCredentialStore#update(me.welretor.api.network.auth.IdentityCredential)
	 */
	@Override
	public synchronized void update(IdentityCredential identityCredential) {
		store(identityCredential);
	}

}
