/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose runtime needs native code built only for Android devices.
 * Holds the interface through which Java sends device events to JavaScript; the stand-in runtime loads no
 * JavaScript, so ReactContext.getJSModule gives an emitter that drops them.
 */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/**
 * Not a native module, unlike React Native's.
 */
public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
