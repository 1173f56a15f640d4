/*
 * Tracks the Bluetooth adapter state and follows it with BeaconService: turning on starts the
 * service, turning off stops it, and both report a metric. The state is read at construction,
 * overwritten by each state-change broadcast once startListening registers the receiver, and can
 * be forced to plain on or off by forceStateUpdate.
 */
package me.welretor.ibeacon;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import me.welretor.analytics.MetricBuilder;

public class BluetoothConnectivityManager {

    private boolean mListening;
    private Context mContext;
    private BluetoothConnectionReceiver mReceiver = new BluetoothConnectionReceiver();
    /**
     * Stays 0 when the device has no adapter, which is neither on nor off, so trackBluetoothState
     * reports nothing.
     */
    private int mState;

    public BluetoothConnectivityManager() {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            mState = BluetoothAdapter.getDefaultAdapter().getState();
        }
    }

    /**
     * Guarded by mListening so repeated calls register the receiver only once.
     */
    public synchronized void startListening(Context context) {
        if (!mListening) {
            mContext = context.getApplicationContext();
            IntentFilter btfilter = new IntentFilter();
            btfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(mReceiver, btfilter);
            mListening = true;
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * Collapses the state to on or off; an absent adapter counts as off.
     */
    public void forceStateUpdate() {
        if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            mState = BluetoothAdapter.STATE_ON;
        } else {
            mState = BluetoothAdapter.STATE_OFF;
        }
    }

    /**
     * Transitional states such as turning on are ignored; only on and off produce a metric.
     */
    public void trackBluetoothState() {
        if (mState == BluetoothAdapter.STATE_ON || mState == BluetoothAdapter.STATE_OFF) {
            final MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("state").setIdentifier("bluetooth");
            if (mState == BluetoothAdapter.STATE_ON) {
                metricBuilder.addMetadata("ToggledTo", "on");
            } else if (mState == BluetoothAdapter.STATE_OFF) {
                metricBuilder.addMetadata("ToggledTo", "off");
            }

            metricBuilder.track();
        }
    }

    public class BluetoothConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A broadcast without the state extra counts as off.
                mState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

                if (mState == BluetoothAdapter.STATE_ON) {
                    trackBluetoothState();
                    // The intent has no action, so BeaconService runs its full setup branch.
                    mContext.startService(new Intent(mContext, BeaconService.class));
                } else if (mState == BluetoothAdapter.STATE_OFF) {
                    mContext.stopService(new Intent(mContext, BeaconService.class));
                    trackBluetoothState();
                }
            }
        }
    }

    /**
     * Unregisters and clears the context so a later startListening can register again.
     */
    private synchronized void stopListening() {
        mContext.unregisterReceiver(mReceiver);
        mContext = null;
        mListening = false;
    }
}
