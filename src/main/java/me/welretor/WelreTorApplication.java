package me.welretor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import dagger.ObjectGraph;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.db.DDSquidDatabase;
import me.welretor.model.User;
import me.welretor.module.Modules;
import me.welretor.reactsdk.GraphInjector;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.util.offline.LeadTaskQueueHelper;
import me.welretor.util.offline.NetworkConnectivityManager;

import org.altbeacon.beacon.BeaconManager;

/**
 * The application: holds the Dagger object graph (built from module.Modules with the assets properties
 * file), the process-wide helpers (connectivity, beacon manager, API back-offs) and the session calls
 * that go with signing in and out of an event.
 */
public class WelreTorApplication extends Application implements GraphInjector {
	private static final String TAG = LogUtils.getTag(WelreTorApplication.class);

	/** The assets properties file AppModule reads the server settings from. */
	public static final String API_PROPERTIES = "api.properties";

	/** The message NetworkConnectivityManager looks for to start the lead sync when the network is back. */
	private static final int LEADS_SYNC_MESSAGE = 102;

	// Facebook and LinkedIn OAuth, handed to WebOAuthActivity: stand-in pages of the local file server.
	private static final String FACEBOOK_AUTHORIZE_URL = "http://localhost:8089/files/pages/facebook-authorize.html?client_id=%s&redirect_uri=%s&response_type=token";
	private static final String FACEBOOK_APP_ID = "welretor-facebook";
	private static final String FACEBOOK_CALLBACK_URL = "http://localhost:8089/files/pages/facebook-callback.html";
	private static final String FACEBOOK_CONSUMER_KEY = "welretor-facebook-key";
	private static final String FACEBOOK_CONSUMER_SECRET = "welretor-facebook-secret";
	private static final String LINKEDIN_AUTHORIZE_URL = "http://localhost:8089/linkedin/oauth/v2/authorization?response_type=code&client_id=%s&state=%s&redirect_uri=%s";
	private static final String LINKEDIN_APP_ID = "welretor-linkedin";
	private static final String LINKEDIN_CALLBACK_URL = "http://localhost:8089/linkedin/callback";

	private static WelreTorApplication sInstance;

	/** The server settings of the assets properties file; StateManager reads the bundle id and secret. */
	@Inject
	ServiceInfo mServiceInfo;

	/** The squidb database CacheModule provides, for the classes that are no injection target. */
	@Inject
	DDSquidDatabase mDDSquidDatabase;

	private ObjectGraph mObjectGraph;
	private boolean mEventChanged;
	private BeaconManager mBeaconManager;
	private NetworkConnectivityManager mConnectivityManager;
	private Handler mLeadsSyncHandler;
	private final ApiDoNotCallManager mApiDoNotCallManager = new ApiDoNotCallManager();
	private int mStartedActivities;

	public static WelreTorApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance() returns this application to anything that runs during the
		// rest of onCreate. It is null only before onCreate has run.
		sInstance = this;
		// The graph must exist before inject(this) fills the @Inject fields. inject(Object) and
		// getObjectGraph() depend on it too, so neither works before onCreate.
		mObjectGraph = ObjectGraph.create(Modules.list(this, API_PROPERTIES));
		mObjectGraph.inject(this);
		// Registered before any activity starts, so every onActivityStarted has a matching
		// onActivityStopped in the count.
		registerActivityLifecycleCallbacks(new StartedActivityCounter());
		// On a cold start with a stored session, the app is set up the same way as right after
		// sign-in.
		if (StateManager.isLoggedIn(this)) {
			initialize();
		}
	}

	@Override
	public void inject(Object object) {
		mObjectGraph.inject(object);
	}

	@Override
	public ObjectGraph getObjectGraph() {
		return mObjectGraph;
	}

	/**
	 * Sets the app up for the signed-in user of the selected event: back-offs of an event left behind are
	 * forgotten, and the connectivity is watched.
	 */
	public void initialize() {
		// Back-offs are kept when the app is set up again for the same event; only a change of
		// event drops them.
		if (mEventChanged) {
			mApiDoNotCallManager.clear();
		}
		getConnectivityManager().startListening(this);
	}

	/** Set around initialize() when the user has just been linked to another event. */
	public void setEventChanged(boolean eventChanged) {
		mEventChanged = eventChanged;
	}

	/** Sends the leads captured offline now, and again whenever the network comes back. */
	public void syncLeads() {
		LeadTaskQueueHelper.create(this, new Gson());
		// The handler is registered once per process. Later calls only restart listening, so
		// LEADS_SYNC_MESSAGE is never registered twice.
		if (mLeadsSyncHandler == null) {
			// The main looper means the sync message is handled on the main thread.
			mLeadsSyncHandler = new Handler(Looper.getMainLooper());
			getConnectivityManager().registerHandler(mLeadsSyncHandler, LEADS_SYNC_MESSAGE);
		}
		getConnectivityManager().startListening(this);
	}

	/**
	 * Drops the selected event and its session (StateManager.clearSharedPref) after a failed event set-up,
	 * so that the next start of the onboarding flow asks for an event again. The global user stays signed in.
	 *
	 * @param saveUserName keep the user name typed at sign-in
	 */
	public void clearEventData(boolean saveUserName) {
		StateManager.clearSharedPref(this, saveUserName);
		// The next event starts with no path backed off.
		mApiDoNotCallManager.clear();
	}

	/** The user has been linked to the selected event: keeps the user and the token that signs for it. */
	public void setLoggedIn(User user, String passwordToken) {
		StateManager.updateUser(this, user, passwordToken);
	}

	/**
	 * Signs out: the session (with the selected event), the global user and a pending magic-link identifier
	 * are dropped.
	 *
	 * @param saveUserName keep the user name typed at sign-in
	 */
	public void setLoggedOut(boolean saveUserName) {
		StateManager.clearSharedPref(this, saveUserName);
		StateManager.clearGlobalUser(this);
		StateManager.setAutomaticLoginIdentifier(this, null);
		mApiDoNotCallManager.clear();
	}

	/** Keeps a newer copy of the signed-in user (its token is unchanged). */
	public void updateUser(User user) {
		// A null user is ignored, and the stored user is kept.
		if (user != null) {
			StateManager.updateUser(this, user, StateManager.getPasswordToken(this));
		}
	}

	/** The signed-in user of the selected event, or null. */
	public static User getUser(Context context) {
		return StateManager.getUser(context);
	}

	/** Whether a network connection is up. */
	public boolean checkNetworkService() {
		return getConnectivityManager().isOnline(this);
	}

	/**
	 * Synchronized so that two threads calling it for the first time share one manager.
	 */
	public synchronized NetworkConnectivityManager getConnectivityManager() {
		if (mConnectivityManager == null) {
			mConnectivityManager = new NetworkConnectivityManager();
		}
		return mConnectivityManager;
	}

	/** The beacon manager of the running BeaconService, or null when it does not run. */
	public BeaconManager getBeaconManager() {
		return mBeaconManager;
	}

	public void setBeaconManager(BeaconManager beaconManager) {
		mBeaconManager = beaconManager;
	}

	public boolean isToPushToFacebook() {
		return StateManager.isPushToFacebook(this);
	}

	public boolean isToPushToTwitter() {
		return StateManager.isPushToTwitter(this);
	}

	public boolean isPushToLinkedIn() {
		return StateManager.isPushToLinkedIn(this);
	}

	public ApiDoNotCallManager getApiDoNotCallManager() {
		return mApiDoNotCallManager;
	}

	public DDSquidDatabase getDDSquidDatabase() {
		return mDDSquidDatabase;
	}

	/** Whether one of the app's activities is started (visible); false when the app went to the background. */
	public boolean hasStartedActivity() {
		// Android starts the next activity before it stops the previous one, so the count stays
		// above 0 while moving between the app's screens.
		return mStartedActivities > 0;
	}

	/** A format of the authorize page with the app id and the callback URL as arguments. */
	public String getFacebookAuthorizeUrl() {
		return FACEBOOK_AUTHORIZE_URL;
	}

	public String getFacebookAppId() {
		return FACEBOOK_APP_ID;
	}

	public String getFacebookCallbackUrl() {
		return FACEBOOK_CALLBACK_URL;
	}

	public String getFacebookConsumerKey() {
		return FACEBOOK_CONSUMER_KEY;
	}

	public String getFacebookConsumerSecret() {
		return FACEBOOK_CONSUMER_SECRET;
	}

	/** A format of the authorize page with the app id, the state code and the encoded callback URL as arguments. */
	public String getLinkedInAuthorizeUrl() {
		return LINKEDIN_AUTHORIZE_URL;
	}

	public String getLinkedInAppId() {
		return LINKEDIN_APP_ID;
	}

	public String getLinkedInCallbackUrl() {
		return LINKEDIN_CALLBACK_URL;
	}

	/**
	 * The API paths the server asked to leave alone for a while (X-DDAPI-Backoff header, read by
	 * NetworkRequester).
	 */
	public static class ApiDoNotCallManager {
		/**
		 * Maps a path to the wall-clock time in milliseconds until which it must not be called. A
		 * new back-off for the same path overwrites the old one.
		 */
		private final Map<String, Long> mDoNotCallUntil = new HashMap<>();

		/** Path (e.g. "admin/datasync") must not be called in the next delayTimeInMilliseconds. */
		public synchronized void addDoNotCall(String path, long delayTimeInMilliseconds) {
			DDLog.d(TAG, "Backing off " + path + " for " + delayTimeInMilliseconds + " ms");
			// For example, a delay of 30,000 ms at time 1,000,000 stores 1,030,000. Entries are
			// only dropped all at once, by clear().
			mDoNotCallUntil.put(path, System.currentTimeMillis() + delayTimeInMilliseconds);
		}

		/**
		 * Package-private, so only the application's session calls drop the back-offs.
		 */
		synchronized void clear() {
			mDoNotCallUntil.clear();
		}
	}

	private class StartedActivityCounter implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityStarted(Activity activity) {
			mStartedActivities++;
		}

		@Override
		public void onActivityStopped(Activity activity) {
			mStartedActivities--;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
