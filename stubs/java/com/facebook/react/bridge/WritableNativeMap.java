/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose bridge needs native code built only for Android devices.
 * The real class keeps its entries in native memory; this one keeps them in a plain Java map, as no JavaScript
 * is loaded.
 */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {

    private final Map<String, Object> mEntries = new LinkedHashMap<>();

    public WritableNativeMap() {
    }

    @Override
    public void putArray(String key, WritableArray value) {
        mEntries.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mEntries.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        mEntries.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mEntries.put(key, value);
    }

    @Override
    public void putMap(String key, WritableMap value) {
        mEntries.put(key, value);
    }

    @Override
    public void putNull(String key) {
        mEntries.put(key, null);
    }

    @Override
    public void putString(String key, String value) {
        mEntries.put(key, value);
    }

    @Override
    public String toString() {
        return mEntries.toString();
    }
}
