/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging, play-services-gcm 8.x), which
 * no registry serves and which needs the Play services app and Google's push servers. It pushes nothing and calls no
 * host: register() makes a registration id on the device (the same one until unregister()), and no message is ever
 * delivered.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * The id is made on the device and never fails; the real register() asks the GCM servers and can
 * throw IOException.
 */
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;

    private String mRegistrationId;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /** Gives this device's registration id for the senders, making one on first use. */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        if (mRegistrationId == null) {
            mRegistrationId = "local-" + UUID.randomUUID().toString().replace("-", "");
        }
        return mRegistrationId;
    }

    /** Forgets the registration id; the next register() makes a new one. */
    public synchronized void unregister() throws IOException {
        mRegistrationId = null;
    }
}
