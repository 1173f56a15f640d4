/*
 * Error-handling callback that, on either kind of failure, also dismisses the fragment tagged
 * "event_picker" in the constructor's activity. Successes are handled as in
 * NetworkRequestErrorHandlerCallback.
 */
package me.welretor.api.network;

import android.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import me.welretor.api.services.ResponseException;
import me.welretor.ui.dialog.EventPickerDialogFragment;

public abstract class NetworkRequestFabIndicatorCallback<T> extends NetworkRequestErrorHandlerCallback<T> {
    /**
     * The field is static, so every instance uses the activity of the most recently constructed
     * one; the weak reference lets that activity be collected.
     */
    private static WeakReference<AppCompatActivity> sActivityWeakReference = null;

    public NetworkRequestFabIndicatorCallback(AppCompatActivity context) {
        super(context);
        sActivityWeakReference = new WeakReference<>(context);
    }

    @Override
    protected void handleNoNetwork(ResponseException error) {
        super.handleNoNetwork(error);
        dismissProgressIndicatorView();
    }

    @Override
    protected void handleServerError(ResponseException error) {
        super.handleServerError(error);
        dismissProgressIndicatorView();
    }

    private void dismissProgressIndicatorView() {
        AppCompatActivity activity = sActivityWeakReference.get();
        // Skipped when the activity is gone or finishing. dismissAllowingStateLoss still works
        // after the activity has saved its state.
        if(activity != null && !sActivityWeakReference.get().isFinishing()) {
            EventPickerDialogFragment fragment = (EventPickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("event_picker");

            if (fragment != null) {
                fragment.dismissAllowingStateLoss();
            }
        }
    }
}
