package me.welretor.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push messages (GCM) of the device registered by {@link GcmUtils} and hands them to
 * {@link GcmIntentService}, keeping the device awake until it has handled them.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // The explicit component sends this same intent, extras intact, to GcmIntentService.
        // startWakefulService holds a wake lock until completeWakefulIntent is called.
        startWakefulService(context, intent.setComponent(service));
    }
}
