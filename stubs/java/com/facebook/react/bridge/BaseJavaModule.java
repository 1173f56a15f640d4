/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose bridge needs native code built only for Android devices.
 * The base of Java modules; the stand-in runtime loads no JavaScript, so nothing reads the constants.
 */
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {

    /** The constants a module offers to JavaScript; none by default. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
