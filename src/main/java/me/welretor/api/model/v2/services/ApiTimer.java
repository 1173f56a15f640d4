package me.welretor.api.model.v2.services;

import android.content.Context;
import android.content.SharedPreferences;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;

/**
 * Throttles the big downloads (the data dumps): each may run again only when {@link #MIN_INTERVAL_MILLIS} has
 * passed since it last completed ({@link #mark}). The times are kept in the current event's preferences, so a
 * newly chosen event (whose preferences start empty) downloads at once.
 */
public class ApiTimer {

    /** The downloads the timer throttles. */
    public enum TimedApi {
        DATA_DUMP,
        EXHIBITOR_DATA_DUMP,
        USER_DUMP,
        USERS_IN_APP
    }

    /**
     * 5 * 60 * 1000 = 300,000 ms, which is five minutes.
     */
    public static final long MIN_INTERVAL_MILLIS = 5 * 60 * 1000;

    private static final String KEY_PREFIX = "api_timer_";

    private ApiTimer() {
    }

    /** Whether the download may run now. */
    public static synchronized boolean shouldUpdate(TimedApi api) {
        long last = getPreferences().getLong(KEY_PREFIX + api.name(), -1);
        long now = System.currentTimeMillis();
        // A negative value means this event's preferences have no time stored yet. When now is
        // earlier than last, the clock was set back, and the download runs rather than waiting.
        // Example: marked at 1,000,000 and now 1,200,000 gives a gap of 200,000, under 300,000, so
        // false.
        return last < 0 || now < last || now - last >= MIN_INTERVAL_MILLIS;
    }

    /** Notes that the download has just completed. */
    public static synchronized void mark(TimedApi api) {
        getPreferences().edit().putLong(KEY_PREFIX + api.name(), System.currentTimeMillis()).commit();
    }

    private static SharedPreferences getPreferences() {
        Context context = WelreTorApplication.getInstance();
        // The preferences are looked up again on every call, so choosing a different event
        // switches to that event's stored times.
        return context.getSharedPreferences(StateManager.getCurrentPrefName(context), Context.MODE_PRIVATE);
    }
}
