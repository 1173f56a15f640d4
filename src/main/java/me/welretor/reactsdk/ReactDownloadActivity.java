/*
 * Screen that starts downloading a React plugin bundle and then opens ReactPluginActivity for it.
 * onCreate reads the URL from the ARGS extra and starts DDReactDownloadService. If a local file
 * already exists, it opens the plugin at once. Otherwise it shows a progress dialog and waits for
 * the service's broadcast. The receiver is registered in onResume and unregistered in onPause. On
 * error the screen falls back to an existing file, or it closes.
 */
package me.welretor.reactsdk;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class ReactDownloadActivity extends AppCompatActivity {
	public static final String ARGS = "ARGS";
	private static final String LOG_TAG = "ReactDownLoadActivity";
	private ProgressDialog mDialog;
	private String mReactPluginUrl;


	/**
	 * Broadcasts that arrive while the activity is paused are missed, because the receiver is only
	 * registered while it is resumed.
	 */
	private final BroadcastReceiver mDownloadBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String status = intent.getStringExtra("status_key");

			// TODO: Handle the following status sent for final download: STATUS_DONE, STATUS_DOWNLOADING, STATUS_ERROR
			if (StringUtils.containsIgnoreCase(status, DDReactDownloadService.STATUS_DONE)) {
				dismissProgressDialog();
				startReactViewActivity(mReactPluginUrl);
			} else if (StringUtils.containsIgnoreCase(status, DDReactDownloadService.STATUS_ERROR)) {
				dismissProgressDialog();
				Toast.makeText(ReactDownloadActivity.this, "Failed to download latest version", Toast.LENGTH_SHORT).show();
				//fall back to a previously downloaded version
				if (ReactUtils.getReactFile(mReactPluginUrl, ReactDownloadActivity.this).exists()) {
					startReactViewActivity(mReactPluginUrl);
				} else {
					finish();
				}
			}

			String result = intent.getStringExtra(DDReactDownloadService.RESULT);
			if (StringUtils.isNotEmpty(result)) { // a finished download sends no result: no empty toast
				Toast.makeText(ReactDownloadActivity.this, result, Toast.LENGTH_SHORT).show();
			}
		}
	};

	public static Intent createIntent(String reactPluginUrl, Context context) {
		final Intent intent = new Intent(context, ReactDownloadActivity.class);
		// Removes the last # and everything after it; for example, a.bundle#x becomes a.bundle. A
		// URL with no # passes through unchanged.
		intent.putExtra(ARGS, StringUtils.substringBeforeLast(reactPluginUrl, "#"));

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mReactPluginUrl = getPluginUrl();

		if (StringUtils.isEmpty(mReactPluginUrl)) {
			Log.e(LOG_TAG, "bad url to download " + mReactPluginUrl);
			finish();
		} else {
			// The download starts even when a local copy exists. The service then writes the new
			// file after this activity has already opened the old one and finished.
			downloadPluginFile(mReactPluginUrl);

			File file = ReactUtils.getReactFile(mReactPluginUrl, this);
			if (file.exists()) {
				startReactViewActivity(mReactPluginUrl);
			} else {
				mDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter(DDReactDownloadService.ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadBroadCastReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadBroadCastReceiver);
	}

	private void dismissProgressDialog() {

		// mDialog is only created when no local file existed, so it is null on every other path.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void startReactViewActivity(String url) {
		Intent reactViewIntent = new Intent(ReactDownloadActivity.this, ReactPluginActivity.class);
		reactViewIntent.putExtra(ARGS, url);
		startActivity(reactViewIntent);

		// Finishing removes this screen from the back stack, so pressing back in the plugin does
		// not return here.
		finish();
	}

	private void downloadPluginFile(String pluginUrl) {
		//start the download service for the plugin url
		Intent reactDownLoadIntent = DDReactDownloadService.createServiceIntent(pluginUrl, this);
		startService(reactDownLoadIntent);
	}


	private String getPluginUrl() throws IllegalArgumentException {
		String url = getIntent().getStringExtra(ARGS);
		// A blank extra shows a toast and finishes the activity. The null return then fails
		// onCreate's empty check.
		if (StringUtils.isNotBlank(url)) {
			/**
			 * Replace the platform placeholder with android.
			 */
			url = StringUtils.replace(url, "__platform__", "android");
			return url;
		} else {
			Toast.makeText(this, R.string.invalid_plugin_url, Toast.LENGTH_LONG).show();
			finish();
		}
		return null;
	}
}
