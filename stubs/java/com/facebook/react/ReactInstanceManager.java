/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose runtime needs
 * native code and a JavaScript engine built only for Android devices. This runtime loads no JavaScript and draws
 * nothing: when a root view starts it, it makes a ReactApplicationContext and has every package make its native
 * modules (so the app's bridge module exists and can be called), follows the host's lifecycle, and hands every
 * back press to the host's default handling since no JavaScript is there to take it.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final NativeModuleCallExceptionHandler mNativeModuleCallExceptionHandler;
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private final String mJSBundleFile;

    private LifecycleState mLifecycleState;
    private ReactApplicationContext mReactContext;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;
    private boolean mHandlingBackPress;

    private ReactInstanceManager(Builder builder) {
        mApplication = builder.mApplication;
        mPackages = new ArrayList<>(builder.mPackages);
        mNativeModuleCallExceptionHandler = builder.mNativeModuleCallExceptionHandler;
        mLifecycleState = builder.mInitialLifecycleState;
        mJSBundleFile = builder.mJSBundleFile;
    }

    /** The bundle file the host was given (it is not run here). */
    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Called by ReactRootView.startReactApplication: makes the context and the modules on first use. */
    void attachRootView(ReactRootView rootView) {
        // Built at once on the calling thread; React Native builds the context in the background.
        if (mReactContext == null) {
            ReactApplicationContext context = new ReactApplicationContext(mApplication);
            context.setNativeModuleCallExceptionHandler(mNativeModuleCallExceptionHandler);
            for (ReactPackage reactPackage : mPackages) {
                mNativeModules.addAll(reactPackage.createNativeModules(context));
                // no JavaScript runs and nothing is drawn, so these are asked for and not used
                reactPackage.createJSModules();
                reactPackage.createViewManagers(context);
            }
            mReactContext = context;
        }
        mAttachedRootViews.add(rootView);
    }

    /** Called by ReactRootView.unmountReactApplication. */
    void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    /** No JavaScript takes the press, so the host's default handling runs (once, even if it calls back in here). */
    public void onBackPressed() {
        // Unlike React Native, which hands the press to JavaScript, this always calls the host's
        // default.
        if (mDefaultBackButtonImpl == null || mHandlingBackPress) {
            return;
        }
        mHandlingBackPress = true;
        try {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        } finally {
            mHandlingBackPress = false;
        }
    }

    /** There are no developer tools without JavaScript: nothing is shown. */
    public void showDevOptionsDialog() {
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mLifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause() {
        mDefaultBackButtonImpl = null;
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy() {
        mDefaultBackButtonImpl = null;
        mLifecycleState = LifecycleState.BEFORE_CREATE;
    }

    /** Drops the context and its modules; a later root view would make new ones. */
    public void destroy() {
        // Modules get no teardown call here, unlike React Native, which destroys the context
        // first.
        mAttachedRootViews.clear();
        mNativeModules.clear();
        mReactContext = null;
    }

    public static class Builder {
        private final List<ReactPackage> mPackages = new ArrayList<>();
        private Application mApplication;
        private String mJSBundleFile;
        private String mJSMainModuleName;
        private boolean mUseDeveloperSupport;
        private NativeModuleCallExceptionHandler mNativeModuleCallExceptionHandler;
        private LifecycleState mInitialLifecycleState;

        Builder() {
        }

        public Builder setApplication(Application application) {
            mApplication = application;
            return this;
        }

        /** The bundle is never loaded here; it is only required, as by the real builder. */
        public Builder setJSBundleFile(String jsBundleFile) {
            mJSBundleFile = jsBundleFile;
            return this;
        }

        public Builder setJSMainModuleName(String jsMainModuleName) {
            mJSMainModuleName = jsMainModuleName;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            mPackages.add(reactPackage);
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            mUseDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public Builder setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
            mNativeModuleCallExceptionHandler = handler;
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            mInitialLifecycleState = initialLifecycleState;
            return this;
        }

        public ReactInstanceManager build() {
            if (mApplication == null) {
                throw new IllegalStateException("Application property has not been set with this builder");
            }
            if (mInitialLifecycleState == null) {
                throw new IllegalStateException("Initial lifecycle state was not set");
            }
            if (mJSBundleFile == null && (!mUseDeveloperSupport || mJSMainModuleName == null)) {
                throw new IllegalStateException("Either a JS bundle file or, with developer support, a JS main module"
                        + " name has to be given");
            }
            return new ReactInstanceManager(this);
        }
    }
}
