/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose runtime needs native code built only for Android devices.
 * A set of native modules, JavaScript module interfaces and view managers that a React instance takes in; the
 * stand-in runtime makes them but loads no JavaScript.
 */
package com.facebook.react;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {

    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<Class<? extends JavaScriptModule>> createJSModules();

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
