/*
 * Stand-in for the ZBar scanner library 1.8.4 (me.dm7.barcodescanner.zbar.ZBarScannerView), replaced because it
 * needs a camera and native ZBar code built only for Android devices. The view shows nothing and decodes nothing;
 * a Result handed to onScanned() (as the camera and decoder would) goes to the app's ResultHandler while the camera
 * is started, and stops the camera, as the library does; the app starts it again to read another code.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.util.AttributeSet;

import me.dm7.barcodescanner.core.BarcodeScannerView;

public class ZBarScannerView extends BarcodeScannerView {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public ZBarScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /** Stands in for the camera reading a code: hands the result on; false if the camera is off or no one listens. */
    public boolean onScanned(Result result) {
        if (!isCameraStarted() || mResultHandler == null) {
            return false;
        }
        stopCamera();
        mResultHandler.handleResult(result);
        return true;
    }
}
