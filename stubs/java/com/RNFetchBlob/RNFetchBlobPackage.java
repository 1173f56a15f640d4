/*
 * Stand-in for the npm package react-native-fetch-blob (com.RNFetchBlob.RNFetchBlobPackage), whose Java sources
 * ship only inside the npm package and need the real React Native. An empty package: it offers no module and
 * fetches nothing.
 */
package com.RNFetchBlob;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RNFetchBlobPackage implements ReactPackage {

    public RNFetchBlobPackage() {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Empty list here, unlike the real package, which returns its RNFetchBlob module.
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
