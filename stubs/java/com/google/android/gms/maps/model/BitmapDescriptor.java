/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.model.BitmapDescriptor), which no registry
 * serves at that API. It only holds the bitmap a marker icon was made from; nothing is drawn.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
