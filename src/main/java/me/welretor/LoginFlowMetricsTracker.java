package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * What happened on the way through the sign-in screens, for the sign-in metrics: whether this is the
 * first sign-in on the device, and which screens and sign-in kinds were used. Kept in its own preference
 * file, so that it outlives sign-outs.
 */
public class LoginFlowMetricsTracker {
	private static final String TAG = LogUtils.getTag(LoginFlowMetricsTracker.class);
	private static final String PREFS_NAME = "login_flow_metrics";
	private static final String KEY_TRACKER = "tracker";
	private static final Gson GSON = new Gson();

	/**
	 * Gson builds through the no-arg constructor, so saved JSON without this field still reads as
	 * true.
	 */
	private boolean initialLogin = true;
	private boolean enterEmailActivityCalled;
	private boolean enterPasswordActivityCalled;
	private boolean SSOLoginSuccess;

	public static LoginFlowMetricsTracker getLoginFlowMetricsTracker(Context context) {
		String json = prefs(context).getString(KEY_TRACKER, null);
		if (json != null) {
			try {
				LoginFlowMetricsTracker tracker = GSON.fromJson(json, LoginFlowMetricsTracker.class);
				// Gson returns null for empty or whitespace-only JSON; that case falls through to
				// a fresh tracker, as an unreadable one does.
				if (tracker != null) {
					return tracker;
				}
			} catch (JsonParseException e) {
				DDLog.e(TAG, "Unreadable login flow metrics: " + json, e);
			}
		}
		return new LoginFlowMetricsTracker();
	}

	public static void saveLoginFlowMetricsTracker(Context context, LoginFlowMetricsTracker tracker) {
		// The stored JSON is replaced whole; commit() writes synchronously on the calling thread.
		prefs(context).edit().putString(KEY_TRACKER, GSON.toJson(tracker)).commit();
	}

	/**
	 * Saves the tracker passed in, not this instance.
	 */
	public void save(Context context, LoginFlowMetricsTracker tracker) {
		saveLoginFlowMetricsTracker(context, tracker);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** True until the user has once reached the main screen on this device. */
	public boolean getInitialLogin() {
		return initialLogin;
	}

	public void setInitialLogin(boolean initialLogin) {
		this.initialLogin = initialLogin;
	}

	public void setEnterEmailActivityCalled(boolean enterEmailActivityCalled) {
		this.enterEmailActivityCalled = enterEmailActivityCalled;
	}

	public void setEnterPasswordActivityCalled(boolean enterPasswordActivityCalled) {
		this.enterPasswordActivityCalled = enterPasswordActivityCalled;
	}

	public void setSSOLoginSuccess(boolean SSOLoginSuccess) {
		this.SSOLoginSuccess = SSOLoginSuccess;
	}
}
