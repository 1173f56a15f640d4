/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose runtime needs native code built only for Android devices.
 * Where the host activity of a React instance stands; the stand-in runtime loads no JavaScript.
 */
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
