package me.welretor.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import java.util.Locale;

import me.welretor.R;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.model.ErrorCode;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the user an error that an API call of the given activity ended with.
 */
public class ApiErrorHandler {

    private final Activity mActivity;

    public ApiErrorHandler(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows the error: a connection ("peer") failure in a dialog, other errors as a toast. When the sign-in
     * has run out for good (the refresh token expired, the stored credentials are gone) the user is signed out
     * and taken back to the sign-in.
     */
    public void onError(final ResponseException error) {
        // Nothing is shown for a finishing activity or a null error.
        if (mActivity == null || mActivity.isFinishing() || error == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, because the activity may have begun finishing
                // after the runnable was posted.
                if (mActivity.isFinishing()) {
                    return;
                }
                // An expired sign-in shows no message; the user is only signed out.
                if (error.getErrorCode() == ErrorCode.REFRESH_TOKEN_EXPIRED) {
                    Utils.logout(mActivity);
                    return;
                }
                String message = error.getMessage();
                if (StringUtils.isBlank(message)) {
                    message = mActivity.getString(R.string.generic_error_message);
                }
                // The match is case-insensitive. Locale.US keeps the lowercasing independent of
                // the device's language; under Turkish rules, for example, "I" does not lower to
                // "i".
                if (message.toLowerCase(Locale.US).contains("peer")) {
                    new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.error)
                            .setMessage(message)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } else {
                    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
