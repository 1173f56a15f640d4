package me.welretor.ui.agenda.attendeescan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.spec.AttendeeScan;
import me.welretor.job.ApiJobManager;
import me.welretor.job.AttendeeScanJob;
import me.welretor.model.Admin;
import me.welretor.ui.util.PermissionsManager;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Scans attendees' badges at a session (the session's "scan attendees" contextual button) to record their
 * attendance: each scan is stored and sent to the server by an {@link AttendeeScanJob}. The button at the bottom
 * opens the list of the attendees scanned so far ({@link ScannedUserListActivity}).
 * Extras: "sessionID" and "sessionTitle".
 */
public class AttendeeScanActivity extends Activity implements ZBarScannerView.ResultHandler,
        PermissionsManager.PermissionGrantedCallback {

    private static final String TAG = LogUtils.getTag(AttendeeScanActivity.class);
    public static final String SESSION_ID = "sessionID";
    public static final String SESSION_TITLE = "sessionTitle";
    /**
     * This code must match the one checked in onRequestPermissionsResult, or a grant from the
     * system dialog never starts the camera.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private static final String ROUTE_PREFIX = "dd://";

    @Inject
    ApiJobManager mApiJobManager;

    @Inject
    DDSquidDatabase mDDSquidDatabase;

    private Context mContext;
    private ZBarScannerView mScannerView;
    private ColoredButton mScannedListButton;
    private String mSessionId;
    private ContentObserver mScanObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Injection must run before any use of mApiJobManager or mDDSquidDatabase.
        WelreTorApplication.getInstance().inject(this);
        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.attendee_scanner);

        mScannerView = (ZBarScannerView) findViewById(R.id.attendee_scanner_view);
        mScannedListButton = (ColoredButton) findViewById(R.id.attendee_scanner_list_button);

        mSessionId = getIntent().getStringExtra(SESSION_ID);
        if (StringUtils.isBlank(mSessionId)) {
            Toast.makeText(this, R.string.error_session_info, Toast.LENGTH_SHORT).show();
            // Finishing inside onCreate skips onResume and onPause, so an activity without a
            // session never touches the observer or the camera.
            finish();
            return;
        }
        String sessionTitle = getIntent().getStringExtra(SESSION_TITLE);
        if (StringUtils.isNotBlank(sessionTitle)) {
            setTitle(sessionTitle);
        }

        // Posting to the main looper lets onChange update the button on the UI thread, whichever
        // thread wrote the scan.
        mScanObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                updateScannedListButton();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // notifyForDescendants is true, so a change at any URI below the scan URI triggers a
        // refresh. The direct call then picks up scans stored while the activity was paused.
        getContentResolver().registerContentObserver(AttendeeScan.CONTENT_URI, true, mScanObserver);
        updateScannedListButton();
        requestCameraPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(mScanObserver);
        // Releases the camera on every pause. It is started again only through the permission
        // check of the next onResume.
        mScannerView.stopCamera();
    }

    @Override
    public void takeAction(int requestCode) {
        // The handler is set before the camera starts so that the first decoded code reaches
        // handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    /**
     * A refusal reported here leaves the camera off, and nothing is shown to the user.
     */
    @Override
    public void takeCancelAction(int requestCode) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // grantResults is empty when the request is interrupted. Only index 0 is checked
            // because CAMERA is the one permission requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeAction(REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                UIUtils.showSnackBar(getString(R.string.scan_permission_denied), this);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        String scannedData = rawResult.getContents();
        if (StringUtils.isBlank(scannedData)) {
            DDLog.e(TAG, "Scanned content is empty");
        } else {
            Admin event = CloudConfigFileManager.getEventConfig(mContext);
            String eventId = event != null ? event.getId() : null;
            // Each scan gets its own random 15-character alphanumeric id, so scanning the same
            // badge twice queues two separate jobs.
            String syncId = RandomStringUtils.randomAlphanumeric(15);
            // The job receives the session id, the parsed identifier (which may be null), the raw
            // code, the event id (null without an event config), the sync id and the scan time in
            // epoch milliseconds.
            mApiJobManager.addJobInBackground(new AttendeeScanJob(mSessionId, parseIdentifier(scannedData), scannedData,
                    eventId, syncId, System.currentTimeMillis()));
            // The toast is shown right after queuing, without waiting for the job to run.
            Toast.makeText(mContext, R.string.attendee_scan_recorded, Toast.LENGTH_SHORT).show();
        }
        // keep scanning: a code stops the camera; the next badge goes to this handler as well
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    /**
     * The attendee identifier of a badge: the part after dd:// of the app's own codes, otherwise the "id" group of
     * the event's badge parse expression; null when neither applies (the server reads the scanned data).
     */
    private String parseIdentifier(String scannedData) {
        if (scannedData.startsWith(ROUTE_PREFIX)) {
            return StringUtils.substringAfter(scannedData, ROUTE_PREFIX);
        }
        String expression = CloudConfigFileManager.getSetting(mContext, CloudConfigSetting.BADGE_SCAN_PARSE_EXPRESSION);
        String groups = CloudConfigFileManager.getSetting(mContext, CloudConfigSetting.BADGE_SCAN_PARSE_GROUPS);
        // Both settings are needed: the expression splits the code into capture groups, and the
        // groups setting names those groups in order.
        if (StringUtils.isEmpty(expression) || StringUtils.isEmpty(groups)) {
            return null;
        }
        // find() accepts a match anywhere in the code, not only across the whole of it. The
        // pattern is compiled again on each scan.
        Matcher matcher = Pattern.compile(expression, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(scannedData);
        if (matcher.find()) {
            String[] groupNames = groups.split(",");
            // Names map by position to capture groups. With the expression ^(\w+)-(\d+)$ and the
            // groups "name, id", scanning ABC-42 reaches " id" at i = 1, trims it, and returns
            // group 2, which is 42. Names past groupCount are ignored.
            for (int i = 0; i < groupNames.length && i < matcher.groupCount(); i++) {
                if ("id".equalsIgnoreCase(groupNames[i].trim())) {
                    return matcher.group(i + 1);
                }
            }
        }
        return null;
    }

    private void updateScannedListButton() {
        // Counts every stored scan with this session's id. The value is captured by the click
        // listener, which is rebuilt on each refresh so that it passes the latest count to the
        // list as a string.
        final int scanCount = mDDSquidDatabase.count(AttendeeScan.class, AttendeeScan.SESSION_ID.eq(mSessionId));
        mScannedListButton.setData(getString(R.string.attendee_scan_view_scanned, scanCount),
                UIUtils.getPrimaryColor(mContext), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ScannedUserListActivity.createIntent(mContext, mSessionId, String.valueOf(scanCount)));
                    }
                });
    }

    private void requestCameraPermission() {
        Map<String, String> permissionMessageMap = new HashMap<>();
        permissionMessageMap.put(Manifest.permission.CAMERA, getString(R.string.camera));
        // The map pairs each permission with the name shown to the user. The request code comes
        // back to onRequestPermissionsResult.
        PermissionsManager.askMultiplePermissions(permissionMessageMap, null, REQUEST_CODE_ASK_PERMISSIONS, this, this,
                getString(R.string.scan_permission_denied));
    }
}
