/*
 * Callback that shows a non-cancellable ProgressDialog as soon as it is constructed and dismisses
 * it when the request ends. The optional before-message appears in the dialog, and the optional
 * after-message is toasted on success only.
 */
package me.welretor.api.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.util.DDLog;

public abstract class NetworkRequestProgressDialogCallback<T> extends NetworkRequestErrorHandlerCallback<T> {
    private ProgressDialog dialog;
    private String beforeMessage;
    private String afterMessage;

    public NetworkRequestProgressDialogCallback(Context context, int beforeMessageResourceId) {
        super(context);
        this.context = context;
        // A resource id of 0 means no message.
        beforeMessage = beforeMessageResourceId == 0 ? null : context.getString(beforeMessageResourceId);
        showDialog();
    }

    public NetworkRequestProgressDialogCallback(Context context, int beforeMessageResourceId, int afterMessageResourceId) {
        super(context);
        this.context = context;
        beforeMessage = beforeMessageResourceId == 0 ? null : context.getString(beforeMessageResourceId);
        afterMessage = afterMessageResourceId == 0 ? null : context.getString(afterMessageResourceId);
        showDialog();
    }


    public ProgressDialog getDialog() {
        return dialog;
    }

    /**
     * The flag covers both the back button and touches outside the dialog.
     */
    public void setDialog(ProgressDialog dialog, boolean isCancellable) {
        this.dialog = dialog;
        this.dialog.setCancelable(isCancellable);
        this.dialog.setCanceledOnTouchOutside(isCancellable);
    }

    @Override
    protected void handleNoNetwork(ResponseException error) {
        super.handleNoNetwork(error);
        dissmissDialog();
    }

    @Override
    protected void handleServerError(ResponseException error) {
        // The dialog is closed before ApiErrorHandler runs in super, whereas on no network it is
        // closed after the toast.
        dissmissDialog();
        super.handleServerError(error);
    }

    @Override
    protected void handleResponse(ApiResponse<T> apiResponse) {
        // onResult runs first, then the success toast, then the dialog closes.
        super.handleResponse(apiResponse);
        showSuccessToast();
        dissmissDialog();
    }

    private void showDialog() {
        setDialog(ProgressDialog.show(context, "", beforeMessage, true), false);
    }

    private void dissmissDialog() {
        if(getDialog() != null) {
            // Any exception from dismiss is logged and swallowed, so it does not reach the
            // callback chain.
            try {
                getDialog().dismiss();
            } catch (Exception ex) {
                DDLog.d(getClass().getName(), "Error dismissing dialog!", ex);
            }
        }
    }

    private void showSuccessToast() {
        if (afterMessage != null) {
            Toast.makeText(context, afterMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
