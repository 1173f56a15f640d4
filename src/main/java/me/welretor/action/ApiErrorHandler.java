package me.welretor.action;

import android.app.Activity;

/**
 * Shows the user an error that an API call of the given activity ended with.
 */
public class ApiErrorHandler {

    private final Activity mActivity;

    public ApiErrorHandler(Activity activity) {
        mActivity = activity;
    }
}
