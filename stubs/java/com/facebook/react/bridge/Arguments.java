/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose bridge needs native code built only for Android devices.
 * Makes the arrays handed to JavaScript; here plain in-memory lists, as no JavaScript is loaded.
 */
package com.facebook.react.bridge;

public class Arguments {

    private Arguments() {
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
