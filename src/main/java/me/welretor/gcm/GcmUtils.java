package me.welretor.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Push (GCM) registration of the device. Play services is a stand-in here (stubs/java), always present,
 * and its GoogleCloudMessaging makes the registration id on the device.
 */
public class GcmUtils {
    private static final String TAG = LogUtils.getTag(GcmUtils.class);

    /** The app's sender id (project number) for push messages. */
    public static final String SENDER_ID = "424242424242";

    /**
     * Static helpers only.
     */
    private GcmUtils() {
    }

    /**
     * Whether Play services can be used for push registration. The stand-in is always there, so no
     * "install Play services" dialog is ever needed.
     */
    public static boolean checkPlayServices(Activity activity) {
        return true;
    }

    /** Closes the Play services dialog; as none is ever shown (see checkPlayServices), nothing to do. */
    public static void closeDialog() {
    }

    /** Registers the device for push messages off the main thread and keeps the registration id. */
    public static void registerInBackground(final GoogleCloudMessaging gcm) {
        // register() blocks on the network, so it runs on an AsyncTask and never on the main
        // thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String registrationId = gcm.register(SENDER_ID);
                    StateManager.setPushRegistrationId(WelreTorApplication.getInstance(), registrationId);
                    DDLog.d(TAG, "Device registered for push messages");
                } catch (IOException e) {
                    DDLog.e(TAG, "Push registration failed", e);
                }
                return null;
            }
        }.execute();
    }

    /** The app's versionCode. */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns 0 when the package info can't be read.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DDLog.e(TAG, "Could not get the package name", e);
            return 0;
        }
    }
}
