/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose bridge needs native code built only for Android devices.
 * A map built in Java for JavaScript; here a plain in-memory map, as no JavaScript is loaded.
 */
package com.facebook.react.bridge;

public interface WritableMap {

    void putArray(String key, WritableArray value);

    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putMap(String key, WritableMap value);

    void putNull(String key);

    void putString(String key, String value);
}
