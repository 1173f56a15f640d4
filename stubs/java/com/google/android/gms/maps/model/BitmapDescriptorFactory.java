/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.model.BitmapDescriptorFactory), which no
 * registry serves at that API. It wraps a bitmap as a marker icon; nothing is drawn.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("null bitmap");
        }
        // No MapsInitializer call is needed here; the real factory throws until maps are
        // initialized.
        return new BitmapDescriptor(image);
    }
}
