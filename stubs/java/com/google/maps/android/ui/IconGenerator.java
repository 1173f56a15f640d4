/*
 * Stand-in for android-maps-utils 0.4.3 (com.google.maps.android.ui.IconGenerator), replaced because the library
 * only runs over the real Play services maps. It draws nothing: the marker icon it makes for a text is a blank
 * bitmap, since the stand-in map shows no markers.
 */
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;

public class IconGenerator {

    public IconGenerator(Context context) {
    }

    public Bitmap makeIcon(CharSequence text) {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
}
