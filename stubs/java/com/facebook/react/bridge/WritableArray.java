/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose bridge needs native code built only for Android devices.
 * An array built in Java for JavaScript; here a plain in-memory list, as no JavaScript is loaded.
 */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {

    void pushArray(WritableArray array);

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushInt(int value);

    void pushMap(WritableMap map);

    void pushString(String value);
}
