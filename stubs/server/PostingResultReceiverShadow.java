/*
 * Part of the Android host stand-in (see ActivityHost). Robolectric's own ResultReceiver shadow calls
 * onReceiveResult on the sending thread; Android posts it to the receiver's Handler, and the app relies on that
 * (a result sent from a background cache thread is handled on the main thread). This shadow does as Android does.
 */
package me.welretor.stubs.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(ResultReceiver.class)
public class PostingResultReceiverShadow {

    @RealObject
    private ResultReceiver mRealReceiver;

    @Implementation
    protected void send(final int resultCode, final Bundle resultData) {
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callInstanceMethod(mRealReceiver, "onReceiveResult",
                        ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
            }
        };
        // Unlike Android, this shadow never sends a receiver read from a Parcel through its
        // binder.
        Handler handler = ReflectionHelpers.getField(mRealReceiver, "mHandler");
        if (handler != null) {
            handler.post(deliver);
        } else {
            deliver.run();
        }
    }
}
