/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose bridge needs native code built only for Android devices.
 * A reply to JavaScript; the stand-in runtime loads no JavaScript, so whoever calls a module method supplies it.
 */
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
