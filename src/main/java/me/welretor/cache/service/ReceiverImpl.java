/*
 * Reacts to sync status codes from EventDataNetworkRequestCallBack by updating the network-error
 * frame, the refresh icon and a subclass-provided empty view of the visible fragment. It tracks
 * whether a sync is running and whether a no-network error happened during it, so the error frame
 * stays visible when that sync finishes. Results are dropped when there is no activity or no
 * visible fragment.
 */
package me.welretor.cache.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.Locale;

import me.welretor.R;
import me.welretor.action.ApiErrorHandler;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.BaseTabsFragment;

public abstract class ReceiverImpl implements CResultReceiver.Receiver {

    private FragmentActivity activity;
    /**
     * Starts true. STATUS_RUNNING sets it true, and STATUS_FINISHED or STATUS_ERROR set it false.
     * Its value after each result is passed to the empty view and the refresh icon.
     */
    boolean syncing;
    /**
     * Set by a no-network error and cleared by STATUS_RUNNING; STATUS_FINISHED reads it to decide
     * whether the error frame stays.
     */
    private boolean isNetworkErrorInSync;


    public ReceiverImpl(FragmentActivity activity){
        this.activity = activity;
        isNetworkErrorInSync = false;
        syncing = true;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        if (activity == null) {
            return;
        }

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(
                R.id.root_container);
        // When the root fragment hosts tabs, the fragment acted on is the selected tab's child,
        // found by its generated tag.
        if (fragment instanceof BaseTabsFragment) {
            int selectedFragment = ((BaseTabsFragment)fragment).getSelectedFragmentPosition();
            fragment = fragment.getChildFragmentManager()
            .findFragmentByTag(BaseTabsFragment.makeFragmentName(selectedFragment));
        }

        if (fragment == null) {
            return;
        }

        switch (resultCode) {
            case EventDataNetworkRequestCallBack.STATUS_RUNNING:
                // hide error zero height frame.
                isNetworkErrorInSync = false;
                hideNetworkErrorFrame();
                syncing = true;
                break;
            case EventDataNetworkRequestCallBack.STATUS_FINISHED:
                // keep the error frame only if a network error happened during this sync
                if (isNetworkErrorInSync) {
                    showNetworkErrorFrame();
                } else {
                    hideNetworkErrorFrame();
                }

                syncing = false;
                break;
            case EventDataNetworkRequestCallBack.STATUS_ERROR:
                // shows zero height error frame.
                showNetworkErrorFrame();
                syncing = false;

                String errorText = resultData
                .getString(Intent.EXTRA_TEXT);
                // A missing ERROR_CODE reads as 0 and goes to the message handling below. For
                // example, code 1000 followed later by STATUS_FINISHED shows the error frame again
                // at the end.
                int errorCode = resultData.getInt(
                        EventDataNetworkRequestCallBack.ERROR_CODE, 0);
                // 1000 is the "no network" error code
                if (1000 == errorCode) {
                    // remember the network error for the end of the sync
                    isNetworkErrorInSync = true;
                } else {
                    // peer errors go to the API error handler, others are shown as a toast
                    if (errorText.toLowerCase(Locale.US).contains("peer")) {
                        ApiErrorHandler apiHandler = new ApiErrorHandler(activity);
                        ResponseException exception = new ResponseException(errorText, errorCode);
                        apiHandler.onError(exception);
                    } else {
                        Toast.makeText(activity, errorText, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
        // Runs for every result code, unknown ones included, with the syncing value left by the
        // switch.
        updateCustomEmptyView(fragment, syncing);
        updateRefreshIconStatus(syncing);
    }

    protected void updateRefreshIconStatus(boolean syncing){
        // The refresh icon and the error frame exist only on MainTabActivity; for any other
        // activity these calls do nothing.
        if(activity instanceof MainTabActivity){
            ((MainTabActivity)activity).updateRefreshStatus(syncing);
        }
    }

    public abstract void updateCustomEmptyView(Fragment fragment, boolean syncing);

    protected void showNetworkErrorFrame() {
        if(activity instanceof MainTabActivity){
            ((MainTabActivity)activity).showNetworkErrorFrame();
        }
    }

    protected void hideNetworkErrorFrame() {
        if(activity instanceof MainTabActivity){
            ((MainTabActivity)activity).hideNetworkErrorFrame();
        }
    }
}
