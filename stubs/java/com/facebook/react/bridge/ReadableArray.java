/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose bridge needs native code built only for Android devices.
 * An array handed over from JavaScript; here a plain in-memory list, as no JavaScript is loaded.
 */
package com.facebook.react.bridge;

public interface ReadableArray {

    int size();

    String getString(int index);
}
