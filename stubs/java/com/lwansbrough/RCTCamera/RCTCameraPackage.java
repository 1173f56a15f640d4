/*
 * Stand-in for the npm package react-native-camera (com.lwansbrough.RCTCamera.RCTCameraPackage), whose Java sources
 * ship only inside the npm package and need the real React Native and a camera. An empty package: it offers
 * no camera module or view, and takes no pictures.
 */
package com.lwansbrough.RCTCamera;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RCTCameraPackage implements ReactPackage {

    public RCTCameraPackage() {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
