/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose runtime needs native code built only for Android devices.
 * The base of native views offered to JavaScript; the stand-in runtime loads no JavaScript and draws nothing, so
 * no view manager is used.
 */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
