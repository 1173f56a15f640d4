/*
 * Static helpers used by ReactPluginActivity to turn its ARGS string into a module name and bundle
 * file, and to resolve an action bar colour.
 */
package me.welretor.reactsdk;

import android.content.Context;
import android.graphics.Color;
import android.net.UrlQuerySanitizer;
import android.util.Log;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class ReactUtils {
    private static final String LOG_TAG = "ReactUtils";

    private ReactUtils() {
    }

    public static String getFileName(String args){
        String reactFileName = StringUtils.lowerCase(getModuleName(args)) + ".android.bundle";
        return reactFileName;
    }

    public static File getReactFile(String args, Context context) {
        String reactFileName = getFileName(args);
        // The bundle always lives directly in the app's internal files directory. The returned
        // File is never null, so callers must check exists().
        File file = new File(context.getFilesDir(), reactFileName);
        Log.i(LOG_TAG, "file url " + file.getPath());
        return file;
    }

    public static String getModuleName(String args) {
        // Parses args as a URL and returns its "module" query value. Unregistered parameters must
        // be allowed, or the sanitizer would drop "module" because it was never registered.
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseUrl(args);
        Log.i(LOG_TAG, "returning module name as  " + sanitizer.getValue("module"));
        return sanitizer.getValue("module");
    }

    public static int getCustomColor(String color, int defaultColorRes, Context context) {
        // A null or blank colour keeps TRANSPARENT; only a parse failure uses the resource
        // fallback.
        int colorValue = Color.TRANSPARENT;
        try {
            if (!StringUtils.isBlank(color))
                colorValue = Color.parseColor(color);
        } catch (Exception ex) {
            colorValue = context.getResources().getColor(defaultColorRes);
        }
        return colorValue;
    }

    public interface DataSyncCallback{
        void onFinished();
        void onError();
    }

}
