/*
 * Android service that downloads a URL as text with Ion, writes it to the file ReactUtils chooses
 * for that URL, and reports the outcome over a local broadcast. The URL extra set by
 * createServiceIntent drives onStartCommand, and a blank URL is reported as done at once. URLs
 * containing .manifest.bundle are appended to a packaged asset. URLs containing .patch are applied
 * as diff-match-patch text to another asset. Any other download is saved as-is. Each download
 * outcome is broadcast as STATUS_DONE or STATUS_ERROR with an optional message, and then the
 * service stops itself.
 */
package me.welretor.reactsdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

public class DDReactDownloadService extends Service {
    /**
     * Receivers filter on this action. STATUS and RESULT are the extra keys that
     * ReactDownloadActivity reads.
     */
    protected static final String ACTION = "me.welretor.reactsdk.DDReactDownloadService";
    protected static final String STATUS = "status_key";
    protected static final String RESULT = "result_key";
    protected static final String STATUS_DONE = "status_done";
    protected static final String STATUS_ERROR = "status_error";
    protected static final String STATUS_DOWNLOADING = "status_downloading";
    protected static final String URL_TO_DOWNLOAD = "url_to_download";
    private static final String LOG_TAG = "DDReactDownloadService";
    private LocalBroadcastManager mLocalBroadcastManager;


    public static Intent createServiceIntent(String urlToDownload, Context context) {
        Intent serviceIntent = new Intent(context, DDReactDownloadService.class);
        serviceIntent.putExtra(URL_TO_DOWNLOAD, urlToDownload);
        return serviceIntent;
    }


    /**
     * Restricts sendMessage's status argument to these constants for annotation-based lint checks.
     */
    @StringDef({STATUS_DONE, STATUS_DOWNLOADING, STATUS_ERROR})
    public @interface StatusValue {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restarted sticky service can receive a null intent. With no URL to read, only this
        // start is stopped.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String url = intent.getStringExtra(URL_TO_DOWNLOAD);
        // Blank covers null, empty and whitespace-only URLs. The service reports success with no
        // message, so ReactDownloadActivity proceeds as it does after a finished download.
        if (StringUtils.isBlank(url)) {
            sendMessage(STATUS_DONE, null);
            stopSelf();
        } else {

            downloadFile(url);
        }
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns true for an empty array, because no element is false.
     */
    private static boolean areAllTrue(boolean[] array) {
        for (boolean b : array) {
            if (!b) {
                return false;
            }
        }
        return true;
    }

    private void downloadFile(final String url) {
        // The target file is resolved before the request, so every branch of the callback writes
        // to the same path.
        final File file = ReactUtils.getReactFile(url, this);

        Ion.with(this)
                .load(url)
                .asString()
                .setCallback(new FutureCallback<String>() {

                    @Override
                    public void onCompleted(Exception e, final String result) {
                        // Ion reports either an exception or a result. Because of the branch
                        // order, a URL containing both .manifest.bundle and .patch is treated as a
                        // manifest bundle.
                        if (e != null) {
                            Log.e(LOG_TAG, e.getMessage(), e);
                            sendMessage(STATUS_ERROR, e.getMessage());
                        } else {
                            //patch with base if needed
                            if (StringUtils.containsIgnoreCase(url, ".manifest.bundle")) {
                                concatenateManifestBundle(file, result);
                            } else if (StringUtils.containsIgnoreCase(url, ".patch")) {
                                patch(file, result);
                            } else {
                                //Standard download
                                try {
                                    FileUtils.writeStringToFile(file, result, "UTF-8");
                                    sendMessage(STATUS_DONE, null);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                    Log.e(LOG_TAG, e1.getMessage(), e1);
                                    sendMessage(STATUS_ERROR, e1.getMessage());
                                }
                            }
                        }
                        // Runs after every branch, including the error branches, so the service
                        // ends once this download's outcome has been broadcast.
                        stopSelf();
                    }
                });
    }

    private void sendMessage(@StatusValue String status, @Nullable String result) {
        // LocalBroadcastManager keeps the broadcast inside the app. RESULT is null on success and
        // holds the exception message on error.
        Intent intent = new Intent(ACTION);
        intent.putExtra(STATUS, status);
        intent.putExtra(RESULT, result);
        mLocalBroadcastManager.sendBroadcast(intent);
    }


    private void patch(File file, String result) {
        // The patch is applied to this packaged asset, not to a previously downloaded file, so the
        // result does not depend on earlier downloads.
        String dfBaseFileName = "base.android.0.40.0.bundle";

        try {
            DiffMatchPatch diffMatchPatch = new DiffMatchPatch();
            @SuppressWarnings("unchecked")
            List<DiffMatchPatch.Patch> patches = (List<DiffMatchPatch.Patch>) diffMatchPatch.patchFromText(result);

            InputStream inputStream = getAssets().open(dfBaseFileName);
            String stringFile = IOUtils.toString(inputStream, "UTF-8");
            IOUtils.closeQuietly(inputStream);


            // patchApply returns the patched text at index 0 and one boolean per patch at index 1.
            Object[] patchOP = diffMatchPatch.patchApply((LinkedList<DiffMatchPatch.Patch>) patches, stringFile);
            boolean[] patchResults = (boolean[]) patchOP[1];


            // A single patch that failed to apply rejects the whole result, so a partly patched
            // bundle is not written. The exception thrown here becomes STATUS_ERROR in the catch
            // below.
            if (patchOP.length == 2 && areAllTrue(patchResults)) {
                FileUtils.writeStringToFile(file, (String) patchOP[0], "UTF-8");
                sendMessage(STATUS_DONE, null);
            } else {
                throw new IllegalStateException("Something went wrong while patching ");
            }


        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(STATUS_ERROR, e.getMessage());
        }
    }

    private void concatenateManifestBundle(File file, String result) {
        // The download is appended after this asset's content with a newline between them; for
        // example, asset text A and download B are saved as A, a newline, then B.
        String manifestBundleFileName = "base.android.0.40.10.manifest.bundle";

        try {
            InputStream inputStream = getAssets().open(manifestBundleFileName);
            String stringFile = IOUtils.toString(inputStream, "UTF-8");
            IOUtils.closeQuietly(inputStream);

            String bundleConcatenated = stringFile + "\n" + result;
            FileUtils.writeStringToFile(file, bundleConcatenated, "UTF-8");
            sendMessage(STATUS_DONE, null);

        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(STATUS_ERROR, e.getMessage());
        }
    }
}
