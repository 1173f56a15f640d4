/*
 * Shows a non-cancelable progress dialog the moment it is constructed and dismisses it when the
 * identity request finishes either way. It then runs the base handling, followed by the subclass's
 * handleResult or handleError. It uses the base no-arg constructor, so there is no wrapped
 * listener, store or network callback, and the base step only logs. Construct it with a context
 * that can host a dialog.
 */
package me.welretor.api.network.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.StringRes;

import com.android.volley.VolleyError;

import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public abstract class IdentityRequestProgressDialogCallback<T> extends IdentityRequestCallback<T> {

    private static final String TAG = LogUtils.getTag(IdentityRequestProgressDialogCallback.class);
    private ProgressDialog dialog;
    private String beforeMessage;
    private Context context;

    public IdentityRequestProgressDialogCallback(Context context, @StringRes int before) {
        this.context = context;
        // A zero resource id means no message, so the dialog shows only its indeterminate spinner.
        this.beforeMessage = before == 0 ? null : context.getString(before);
        showDialog();
    }

    /**
     * Dismisses the dialog, then handles the error response.
     *
     * @param error
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        dismissDialog();
        super.onErrorResponse(error);
        handleError(error);
    }

    public abstract void handleError(VolleyError error);

    @Override
    public void onResponse(T response) {
        dismissDialog();
        super.onResponse(response);
        handleResult(response);
    }

    public abstract void handleResult(T response);

    private void showDialog() {
        dialog = ProgressDialog.show(context, "", beforeMessage, true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Failures from dismiss are logged and swallowed so the result handlers still run.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }
}
