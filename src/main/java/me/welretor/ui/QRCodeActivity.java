/*
 * Runs a full-screen, portrait ZBar camera scanner and acts on the QR code it reads. The camera
 * starts only after the camera permission is granted. onResume asks through PermissionsManager,
 * and takeAction, the callback given to that manager and also called from
 * onRequestPermissionsResult, registers the result handler and starts the camera; onPause stops
 * it. handleResult sends app routes through RouteHelper, opens web links with ACTION_VIEW, and for
 * anything else shows a dialog offering to scan again or close.
 */
package me.welretor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.R;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.ui.util.PermissionsManager;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

public class QRCodeActivity extends Activity implements ZBarScannerView.ResultHandler, PermissionsManager.PermissionGrantedCallback {

    /**
     * Passed to askMultiplePermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private Context mContext;
    private ZBarScannerView mScannerView;

    @Override
    public void takeAction(int permissionsCode) {
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();
    }

    @Override
    public void takeCancelAction(int permissionsCode) {

    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Must come before setContentView, because Android rejects requestWindowFeature once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mScannerView = new ZBarScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view

        this.mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked on every resume because onPause stops the camera, and a granted permission leads
        // to takeAction starting it again.
        requestCameraPermission();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // An empty result array, as when the request is cancelled, counts as denied. Only
                // the first result is checked because only the camera permission is requested.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeAction(REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    UIUtils.showSnackBar(mContext.getResources().getString(R.string.scan_permission_denied), this);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void handleResult(Result rawResult) {

        try {
            String results = rawResult.getContents();
            // These prefixes are matched case-sensitively. A null intent means RouteHelper could
            // not map the route.
            if (results.startsWith("tt:") || results.startsWith("dd:")) {
                Intent intent = RouteHelper.getIntentFromRoute(results, this, null);
                if (intent != null) {
                    startActivity(intent);
                    finish();
                } else {
                    showUnHandledQRDialog();

                }
            } else if (results.toLowerCase(Locale.US).startsWith("http:") || results.toLowerCase(Locale.US).startsWith("https:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(results));
                this.startActivity(intent);
                finish();
            } else {
                showUnHandledQRDialog();
            }
        } catch (Exception ex) {
            DDLog.e("QRcodeActivity", ex.getMessage(), ex);
            showUnHandledQRDialog();
        }
    }

    private void requestCameraPermission() {

        Map<String, String> permissions = new HashMap<>();
        permissions.put(Manifest.permission.CAMERA, mContext.getString(R.string.camera));

        PermissionsManager.askMultiplePermissions(permissions, null, REQUEST_CODE_ASK_PERMISSIONS, this,
                this, mContext.getString(R.string.scan_permission_denied));
    }

    private void showUnHandledQRDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.unknown_qr_code);
        alert.setMessage(getString(R.string.we_re_not_sure_how_to_handle_this_qr_code_try_again_));

        // Yes restarts the camera so the user can scan again; No closes the scanner.
        alert.setPositiveButton(R.string.qrcode_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mScannerView.startCamera();
            }
        });
        alert.setNegativeButton(R.string.qrcode_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });

        alert.show();
    }

}
