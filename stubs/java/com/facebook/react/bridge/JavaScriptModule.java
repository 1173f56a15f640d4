/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose bridge needs native code built only for Android devices.
 * The mark of an interface to JavaScript; the stand-in runtime loads no JavaScript, so such calls go nowhere.
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
