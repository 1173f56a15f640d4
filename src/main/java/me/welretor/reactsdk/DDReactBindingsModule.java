/*
 * Exposes host-app services to JavaScript under the name DDBindings. Each @ReactMethod forwards to
 * the shared ReactSDK or to the action bar callbacks and catches any exception. Methods that take
 * a callback report failures through it in error-first order, as (message, value). Methods without
 * a callback only log the failure. getConstants takes a snapshot of the event, user, configuration
 * and styling values for JavaScript to read as constants. queryLocal moves its database read off
 * the calling thread with a GuardedAsyncTask.
 */
package me.welretor.reactsdk;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.GuardedAsyncTask;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DDReactBindingsModule extends ReactContextBaseJavaModule {
    final private static String TAG = DDReactBindingsModule.class.getSimpleName();
    private ReactApplicationContext mContext;
    private ReactSDK mReactSDK;
    /**
     * May be null; setTitle and setNavigationBarHidden check it and then do nothing when it is
     * absent.
     */
    private ReactPluginActivity.ActionBarCallBacks mActionBarCallBacks;

    DDReactBindingsModule(ReactApplicationContext context, ReactSDK reactSDK, ReactPluginActivity.ActionBarCallBacks actionBarCallBacks) {
        super(context);
        this.mContext = context;
        this.mReactSDK = reactSDK;
        this.mActionBarCallBacks = actionBarCallBacks;
    }

    /**
     * Request access token for current context and pass it to the
     * callback.
     */
    @ReactMethod
    public void requestAccessToken(Callback callback) {
        try {
            String token = mReactSDK.requestAccessToken();
            callback.invoke(null, token);
        } catch (Exception e) {
            // The failure order mirrors success, so (null, token) on success becomes (message,
            // null) on error, and JS only has to test the first argument.
            callback.invoke(e.getMessage(), null);
        }
    }

    /**
     * Syncs local database with server. Callback here is invoked
     * with {@code null} when data sync is complete, or with an
     * error message if syncing failed.
     */
    @ReactMethod
    public void triggerDataSync(final Callback callback) {
        try {
            // JS receives null when the SDK calls onFinished and a fixed message when it calls
            // onError. The catch below only covers exceptions thrown while starting the sync, and
            // it passes the localized message instead.
            mReactSDK.triggerDataSync(new ReactUtils.DataSyncCallback() {
                @Override
                public void onFinished() {
                    callback.invoke(null);
                }

                @Override
                public void onError() {
                    callback.invoke("Error while syncing data");
                }
            });
        } catch (Exception e) {
            callback.invoke(e.getLocalizedMessage());
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Checks if url scheme is supported.
     */
    @ReactMethod
    public void canOpenURL(String scheme, Callback callback) {
        try {
            boolean canOpen = mReactSDK.canOpenURL(scheme);
            // Success passes (null, boolean); a thrown exception passes (message, null), the same
            // shape as requestAccessToken.
            callback.invoke(null, canOpen);
        } catch (Exception e) {
            callback.invoke(e.getMessage(), null);
        }
    }

    /**
     * Asks the app to open the given URL.
     *
     * @param url A string representing the URL to open
     */
    @ReactMethod
    public void openURL(String url) {
        try {
            // There is no callback, so a failure to open is only logged and JS is not told about
            // it.
            mReactSDK.openURL(url);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @ReactMethod
    public void setTitle(String title) {
        try {
            // Without callbacks the title is dropped silently, and no error reaches the log.
            if (mActionBarCallBacks != null) {
                mActionBarCallBacks.onSetTitle(title);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @ReactMethod
    public void setNavigationBarHidden(boolean isHidden, boolean shouldAnimate) {
        try {
            if (mActionBarCallBacks != null) {

                //TODO: animate...
                mActionBarCallBacks.onSetNavigationBarHidden(isHidden);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }

    }

    /**
     * Queries a local table in the background and passes the rows
     * as a JSON string to the callback.
     */
    @ReactMethod
    public void queryLocal(final String tableName, final ReadableArray columnsToFetch,
                           final String where, final ReadableArray whereArgs, final String sortOrder,
                           final int offset, final int limit, final Callback callback) {


        // These are converted on the calling thread before the task starts, so the background task
        // only touches plain String arrays. A null ReadableArray becomes an empty array, not null.
        final String[] columnsToFetchArray = readableArrayToArray(columnsToFetch);
        final String[] whereArgsArray = readableArrayToArray(whereArgs);


        //noinspection unchecked
        new GuardedAsyncTask<Void, Void>(mContext) {

            @Override
            protected void doInBackgroundGuarded(Void... arg0) {
                try {
                    JSONArray result = mReactSDK.queryLocal(tableName, columnsToFetchArray, where,
                            whereArgsArray, sortOrder, offset, limit);
                    callback.invoke(null, result.toString());
                } catch (Exception e) {
                    callback.invoke(e.getMessage(), null);
                }
            }
        }.execute(new Void[0]);
    }


    @Override
    public String getName() {
        // JavaScript reaches this module's methods and constants under this name through
        // NativeModules.
        return "DDBindings";
    }


    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // All entries up to primaryColor share one try block. An exception at any step, such as a
        // null current event, leaves out that entry and every later one and only prints the trace.
        try {
            constants.put("currentEvent", mReactSDK.getCurrentEvent().toString());
            constants.put("currentUser", mReactSDK.getCurrentUser().toString());
            constants.put("configuration", mReactSDK.getConfigSetting());
            constants.put("bundleURL", mContext.getFilesDir().toString());
            constants.put("primaryColor", mReactSDK.getPrimaryColor());


        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try, so apiRootURL is present even when the lookups above fail.
        // The appended slash lets JS add paths directly; for example, a root ending in /v1 becomes
        // .../v1/.
        constants.put("apiRootURL", mReactSDK.getApiRootUrl() + "/");
        return constants;
    }

    // Static methods

    private static WritableMap toMap(JSONObject object) throws JSONException {
        // Recursively copies a JSONObject into a bridge map and goes through toList for nested
        // arrays. A value of any other type, such as a Long, matches no branch and its key is left
        // out of the map.
        WritableMap map = new WritableNativeMap();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value == null) {
                map.putNull(key);
            } else if (value instanceof JSONArray) {
                WritableArray nestedArray = toList((JSONArray) value);
                map.putArray(key, nestedArray);
            } else if (value instanceof JSONObject) {
                WritableMap nestedMap = toMap((JSONObject) value);
                map.putMap(key, nestedMap);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            }
        }
        return map;
    }

    /**
     * Array counterpart of toMap, pushing elements in index order. A value of an unhandled type is
     * skipped, so later elements shift down; for example, [1, 5L, "a"] becomes [1, "a"].
     */
    private static WritableArray toList(JSONArray array) throws JSONException {
        WritableArray writableArray = Arguments.createArray();

        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                WritableArray nestedArray = toList((JSONArray) value);
                writableArray.pushArray(nestedArray);
            } else if (value instanceof JSONObject) {
                WritableMap nestedMap = toMap((JSONObject) value);
                writableArray.pushMap(nestedMap);
            } else if (value instanceof String) {
                writableArray.pushString((String) value);
            } else if (value instanceof Double) {
                writableArray.pushDouble((Double) value);
            } else if (value instanceof Boolean) {
                writableArray.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                writableArray.pushInt((Integer) value);
            }
        }
        return writableArray;
    }

    /**
     * Each element is read with getString, so entries are expected to be strings. Index i of the
     * input becomes index i of the result.
     */
    private String[] readableArrayToArray(ReadableArray readableArray) {
        String[] stringArray;
        if (readableArray == null) {
            stringArray = new String[0];
        } else {
            stringArray = new String[readableArray.size()];
            for (int i = 0; i < readableArray.size(); ++i) {
                stringArray[i] = readableArray.getString(i);
            }
        }
        return stringArray;

    }
}
