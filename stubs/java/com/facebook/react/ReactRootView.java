/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose runtime needs
 * native code built only for Android devices. The view that would show a JavaScript application: here an empty
 * FrameLayout that starts the stand-in ReactInstanceManager (which makes the native modules) and draws nothing.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    private ReactInstanceManager mReactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle launchOptions) {
        if (mReactInstanceManager != null) {
            throw new IllegalStateException("This root view has already been started");
        }
        mReactInstanceManager = reactInstanceManager;
        // Attaches at once; React Native waits for the view's first measure.
        reactInstanceManager.attachRootView(this);
    }

    /** The instance manager that started this view, or null. */
    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
            mReactInstanceManager = null;
        }
    }
}
