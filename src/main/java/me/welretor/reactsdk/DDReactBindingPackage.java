/*
 * Registers a single native module with the React Native bridge and remembers the context it was
 * built with. createNativeModules passes the shared ReactSDK and action bar callbacks to a new
 * DDReactBindingsModule and stores the application context for getReactContext. No JS modules or
 * view managers are supplied.
 */
package me.welretor.reactsdk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DDReactBindingPackage implements ReactPackage {
    private ReactSDK reactSDK;

    private ReactContext mReactContext;
    private ReactPluginActivity.ActionBarCallBacks mActionBarCallBacks;

    public DDReactBindingPackage(ReactSDK reactSDK, ReactPluginActivity.ActionBarCallBacks actionBarCallBacks) {
        this.reactSDK = reactSDK;
        this.mActionBarCallBacks = actionBarCallBacks;
    }

    /**
     * Returns null until the bridge has called createNativeModules, because that is the only place
     * the field is set.
     */
    public ReactContext getReactContext() {
        return this.mReactContext;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

        List<NativeModule> modules = new ArrayList<>();
        this.mReactContext = reactContext;
        modules.add(new DDReactBindingsModule(reactContext, reactSDK, mActionBarCallBacks));

        return modules;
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
