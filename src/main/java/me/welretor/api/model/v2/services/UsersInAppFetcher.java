package me.welretor.api.model.v2.services;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * This class is responsible for fetching the event's users (the people lists) into the cache, throttled like
 * the data dumps.
 */
public class UsersInAppFetcher {

    private static final String TAG = LogUtils.getTag(UsersInAppFetcher.class);

    public static void fetchDump() {
        // Without a logged-in user, the fetch is skipped and only logged.
        if (!StateManager.isLoggedIn(WelreTorApplication.getInstance())) {
            DDLog.d(TAG, "user is not logged in. Invalid operation");
        } else if (ApiTimer.shouldUpdate(ApiTimer.TimedApi.USERS_IN_APP)) {
            // Called with a null callback, so nothing here waits for the result.
            ServerApi.getUsersInApp(null);
        } else {
            DDLog.d(TAG, "Not updating now");
        }
    }
}
