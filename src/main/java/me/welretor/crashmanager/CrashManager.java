package me.welretor.crashmanager;

import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Reporting of non-fatal problems. There is no crash-reporting service in this build, so
 * a reported exception is written to the log with its stack trace.
 */
public class CrashManager {

    private static final String TAG = LogUtils.getTag(CrashManager.class);

    private CrashManager() {
    }

    public static void logException(Exception exception) {
        // A null exception is ignored.
        if (exception != null) {
            DDLog.e(TAG, "Non-fatal exception: " + exception.getMessage(), exception);
        }
    }
}
