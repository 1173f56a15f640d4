/*
 * Stand-in for React Native (API of about 0.26-0.46), which no registry serves at that API and whose bridge needs native code built only for Android devices.
 * The context the modules of a React instance share. No JavaScript is loaded: getJSModule gives an object that
 * takes every call to JavaScript (such as device events) and drops it after logging it.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {

    private static final String TAG = "ReactContext";

    private final Map<Class<?>, JavaScriptModule> mJSModules = new HashMap<>();
    private NativeModuleCallExceptionHandler mExceptionHandler;

    public ReactContext(Context base) {
        super(base);
    }

    /** Set by ReactInstanceManager when it makes the context. */
    public void setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        mExceptionHandler = handler;
    }

    /**
     * React Native throws when no JavaScript instance exists; this returns one cached logging
     * proxy per interface.
     */
    public synchronized <T extends JavaScriptModule> T getJSModule(final Class<T> moduleInterface) {
        JavaScriptModule module = mJSModules.get(moduleInterface);
        if (module == null) {
            module = (JavaScriptModule) Proxy.newProxyInstance(moduleInterface.getClassLoader(),
                    new Class<?>[]{moduleInterface}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getDeclaringClass() == Object.class) {
                                switch (method.getName()) {
                                    case "equals":
                                        return proxy == args[0];
                                    case "hashCode":
                                        return System.identityHashCode(proxy);
                                    default:
                                        return moduleInterface.getSimpleName() + " (no JavaScript loaded)";
                                }
                            }
                            Log.d(TAG, "no JavaScript loaded, dropped " + moduleInterface.getSimpleName() + "."
                                    + method.getName() + (args == null ? "()" : Arrays.toString(args)));
                            return null;
                        }
                    });
            mJSModules.put(moduleInterface, module);
        }
        return moduleInterface.cast(module);
    }

    /** Passes what a module's work threw to the instance's handler; without one it is thrown on. */
    public void handleException(RuntimeException e) {
        if (mExceptionHandler == null) {
            throw e;
        }
        mExceptionHandler.handleException(e);
    }
}
