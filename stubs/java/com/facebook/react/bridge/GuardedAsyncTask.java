/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose bridge needs native code built only for Android devices.
 * An AsyncTask for module work whose runtime exceptions go to the React context's exception handler instead of
 * ending the app. The stand-in runtime loads no JavaScript.
 */
package com.facebook.react.bridge;

import android.os.AsyncTask;

public abstract class GuardedAsyncTask<Params, Progress> extends AsyncTask<Params, Progress, Void> {

    private final ReactContext mReactContext;

    protected GuardedAsyncTask(ReactContext reactContext) {
        mReactContext = reactContext;
    }

    @Override
    protected final Void doInBackground(Params... params) {
        try {
            doInBackgroundGuarded(params);
        } catch (RuntimeException e) {
            mReactContext.handleException(e);
        }
        return null;
    }

    protected abstract void doInBackgroundGuarded(Params... params);
}
