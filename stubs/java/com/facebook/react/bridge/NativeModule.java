/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose bridge needs native code built only for Android devices.
 * A Java module offered to JavaScript under its name; the stand-in runtime makes the modules but loads no JavaScript.
 */
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
