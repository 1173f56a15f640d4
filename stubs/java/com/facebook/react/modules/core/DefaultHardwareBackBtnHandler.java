/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose runtime needs native code built only for Android devices.
 * The host's own back handling, which the stand-in runtime calls for every back press since no JavaScript is loaded
 * to take it.
 */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
