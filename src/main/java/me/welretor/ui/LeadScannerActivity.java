package me.welretor.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.model.Lead;
import me.welretor.model.LeadUser;
import me.welretor.model.User;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.util.PermissionsManager;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.offline.LeadContentProviderAction;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Activity for Lead scanner
 *
 *
 */
@SuppressLint("Registered")
public class LeadScannerActivity extends Activity implements ZBarScannerView.ResultHandler, PermissionsManager.PermissionGrantedCallback {

    private Context mContext;
    /**
     * Scan type values stored on the lead; they are this app's own codes, not the scanner
     * library's format ids, which createLeadObject maps from.
     */
    private static final int QRCODE = 1;
    private static final int BARCODE = 2;
    /**
     * Request code sent with the camera permission request and matched again in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @InjectView(R.id.lead_scanner_view)
    ZBarScannerView mScannerView;

    @InjectView(R.id.explore_leads_button)
    ColoredButton mExploreLeadsButton;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        mContext = this;
        // Window features must be requested before setContentView, so the no-title and fullscreen
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.qr_scanner);
        // Injection has to follow setContentView, since it looks the scanner and button up in the
        // inflated layout; before it both fields are null.
        ButterKnife.inject(this);
        mExploreLeadsButton.setData(getResources().getString(R.string.explore_leads), UIUtils.getPrimaryColor(mContext), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent leadListIntent = new Intent(mContext, LeadListFragmentActivity.class);
                mContext.startActivity(leadListIntent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked on every resume rather than once in onCreate, so a permission revoked while paused
        // is checked again before the camera starts.
        requestCameraPermission();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startCamera in takeAction; the camera comes back on the next resume only
        // after the permission check passes again.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    /**
     * Registers this activity as result handler before starting the camera, so decoded codes reach
     * handleResult; the request code is not used.
     */
    public void takeAction(int requestCode) {
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    public void takeCancelAction(int requestCode) {
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty result array counts as a denial; only the first result is checked, and
                // the request map holds only the camera permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeAction(REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    UIUtils.showSnackBar(mContext.getResources().getString(R.string.scan_permission_denied),this);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        String scannedBarCode = rawResult.getContents();
        BarcodeFormat barCodeFormat = rawResult.getBarcodeFormat();

        try {
            if (StringUtils.isBlank(scannedBarCode)) {
                DDLog.e("Scanned content is empty");
            } else {
                // The library's format id decides the lead's scan type; any format other than a QR
                // code counts as a barcode.
                Lead lead = createLeadObject(scannedBarCode, barCodeFormat.getId());
                saveLeadinDb(lead);

                // The random temp id set in createLeadObject is what identifies the saved lead to
                // the details screen.
                if (StringUtils.isNotBlank(lead.getTempId())) {
                    startActivity(LeadDetailsFragmentActivity.createIntent(mContext, lead.getTempId(), 1));
                }else{
                    Toast.makeText(mContext, mContext.getString(R.string.lead_is_invalid), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            // Any failure in parsing or saving ends here, for example a cloud-config expression
            // that is not a valid regular expression. The user is told, the error is logged and
            // the scanner closes.
            Toast.makeText(this, "Scanned Failed! Data not recognized", Toast.LENGTH_SHORT).show();
            DDLog.e("Offline", ex.getMessage(), ex);
            finish();
        }

    }

    private void requestCameraPermission(){

        // Maps each permission to a readable name for the prompt; only the camera is needed, and
        // this activity serves as both host and callback.
        Map<String, String> permissionMessageMap = new HashMap<String, String>();
        permissionMessageMap.put(Manifest.permission.CAMERA,mContext.getString(R.string.camera));
        PermissionsManager.askMultiplePermissions(permissionMessageMap,null, REQUEST_CODE_ASK_PERMISSIONS, this,this,mContext.getString(R.string.scan_permission_denied));

    }
    private void showUnHandledQRDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.unknown_qr_code);
        alert.setMessage(getString(R.string.we_re_not_sure_how_to_handle_this_qr_code_try_again_));

        alert.setPositiveButton(R.string.qrcode_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        alert.setNegativeButton(R.string.qrcode_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                });

        alert.show();
    }

    private Lead createLeadObject(String result, int TYPE) {
        Lead lead = new Lead();
        lead.setScannedData(result);

        LeadUser leadUser = new LeadUser();
        // Example: a QR code gets scanType 1; a code in any other format, such as EAN-13, gets 2.
        if (TYPE == BarcodeFormat.QRCODE.getId()) {
            lead.setScanType(QRCODE);
        } else {
            lead.setScanType(BARCODE);
        }

        String expression = null;
        String paramsOrder = null;

        if (result.startsWith("dd://")) {
            leadUser.setIdentifier(StringUtils.substringAfter(result, "dd://"));
        } else {
            expression = CloudConfigFileManager.getSetting(this, CloudConfigSetting.BADGE_SCAN_PARSE_EXPRESSION);
            paramsOrder = CloudConfigFileManager.getSetting(this, CloudConfigSetting.BADGE_SCAN_PARSE_GROUPS);
        }

        // Both cloud settings must be non-empty for parsing to run; if either is unset, the lead
        // user keeps no identifier or name fields.
        if (!StringUtils.isEmpty(paramsOrder) && !StringUtils.isEmpty(expression)) {
            // DOTALL lets '.' also match line breaks, so a pattern can span multi-line scanned
            // text.
            int flags = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
            Pattern pattern = Pattern.compile(expression, flags);
            Matcher matcher = pattern.matcher(result);
            // find takes the first match anywhere in the text, not a whole-string match; no match
            // leaves the lead user empty.
            if (matcher.find()) {
                int groupCount = matcher.groupCount();
                // Position i in the comma-separated order names the field for capture group i + 1.
                // Example: order "id,firstname,email" with three groups sets identifier, first
                // name and email from groups 1, 2 and 3; with only two groups the email entry is
                // skipped. Names are compared ignoring case but are not trimmed, and an unknown or
                // empty name leaves its group unused.
                String[] paramsList = paramsOrder.split(",");
                for (int i = 0; i < paramsList.length; i++) {
                    if (groupCount > i) {
                        if ("id".equalsIgnoreCase(paramsList[i])) {
                            leadUser.setIdentifier(matcher.group(i + 1));
                        } else if ("firstname".equalsIgnoreCase(paramsList[i])) {
                            leadUser.setFirstName(matcher.group(i + 1));
                        } else if ("lastname".equalsIgnoreCase(paramsList[i])) {
                            leadUser.setLastName(matcher.group(i + 1));
                        } else if ("email".equalsIgnoreCase(paramsList[i])) {
                            leadUser.setEmailAddress(matcher.group(i + 1));
                        } else if ("title".equalsIgnoreCase(paramsList[i])) {
                            leadUser.setTitle(matcher.group(i + 1));
                        } else if ("company".equalsIgnoreCase(paramsList[i])) {
                            leadUser.setCompany(matcher.group(i + 1));
                        }
                    }
                }
            }
        }

        // The retry timestamp and the created date share one clock reading, and the lead starts
        // unsynced with source 1.
        lead.setTryNextStamp(System.currentTimeMillis());
        lead.setSynced(false);
        lead.setLeadUser(leadUser);
        lead.setSource(1);
        // A 15-character random alphanumeric temp id keys the lead locally and is what
        // handleResult passes to the details screen.
        lead.setTempId(RandomStringUtils.randomAlphanumeric(15));
        lead.setCreated(new Date(lead.getTryNextStamp()));

        User user = new User();
        // Ties the lead to the user id held by StateManager; only the id is set on that User.
        user.setId(StateManager.getUserId(this));
        lead.setUser(user);

        return lead;
    }

    private void saveLeadinDb(Lead lead){
        // A fresh LeadContentProviderAction is created for each lead saved.
        LeadContentProviderAction cpAction = new LeadContentProviderAction(this);
        cpAction.execute(lead);
    }
}
