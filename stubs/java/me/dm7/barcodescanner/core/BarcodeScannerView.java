/*
 * Stand-in for the barcodescanner core library 1.8.4 (me.dm7.barcodescanner.core.BarcodeScannerView), replaced
 * because its scanner needs a camera and native ZBar code built only for Android devices. An empty FrameLayout that
 * shows nothing and opens no camera; it only remembers whether the app has started the camera.
 */
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BarcodeScannerView extends FrameLayout {

    private boolean mCameraStarted;

    public BarcodeScannerView(Context context) {
        super(context);
    }

    public BarcodeScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void startCamera() {
        mCameraStarted = true;
    }

    public void stopCamera() {
        mCameraStarted = false;
    }

    protected boolean isCameraStarted() {
        return mCameraStarted;
    }
}
