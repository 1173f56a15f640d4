package me.welretor.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * A background task over String parameters that shows a progress dialog with a message while it runs
 * (when started from an activity): {@link #doTask} runs in the background, {@link #onAsynTaskComplete}
 * gets its result on the main thread.
 *
 * @param <T> the result of the task
 */
public abstract class AsyncTasker<T> extends AsyncTask<String, Void, T> {

    private static final String TAG = LogUtils.getTag(AsyncTasker.class);

    private final Context mContext;
    private final String mMessage;
    private ProgressDialog mProgressDialog;

    public AsyncTasker(Context context, String message) {
        mContext = context;
        mMessage = message;
    }

    /** The work, run in the background. */
    public abstract T doTask(String... params);

    /** Gets the result of {@link #doTask}, on the main thread. */
    public abstract void onAsynTaskComplete(T result);

    @Override
    protected void onPreExecute() {
        // A dialog needs an activity window, so an application context or a null message shows
        // none. The dialog is indeterminate and cannot be cancelled by the user.
        if (mMessage != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            mProgressDialog = ProgressDialog.show(mContext, null, mMessage, true, false);
        }
    }

    @Override
    protected T doInBackground(String... params) {
        return doTask(params);
    }

    @Override
    protected void onPostExecute(T result) {
        // The dialog is dismissed before the result is handled, so a result that opens another
        // screen doesn't leave it showing.
        dismissProgressDialog();
        onAsynTaskComplete(result);
    }

    /**
     * After cancel() AsyncTask calls this instead of onPostExecute, so onAsynTaskComplete never
     * sees a cancelled task.
     */
    @Override
    protected void onCancelled(T result) {
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the activity's window has gone already
                DDLog.d(TAG, "Error dismissing dialog!", e);
            }
            // Cleared so that a second dismiss does nothing.
            mProgressDialog = null;
        }
    }
}
