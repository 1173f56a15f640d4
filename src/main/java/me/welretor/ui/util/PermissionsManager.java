/*
 * Requests runtime permissions only for those not yet granted, can show a Snackbar explanation
 * first, and calls back at once when all are already granted. askMultiplePermissions is the entry
 * point. The private helpers check grant state, decide whether to explain, and send the request
 * through the fragment when one is given.
 */
package me.welretor.ui.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.welretor.R;

public class PermissionsManager {


    /**
     * Map keys are the permissions to ask for. The map values are not read here; the single
     * permMessage is shown instead.
     */
    public static void askMultiplePermissions(@NonNull Map<String, String> permissionMessageMap, Fragment fragment, @NonNull final int requestCode, @NonNull PermissionGrantedCallback callback, @NonNull final Activity activity, @NonNull String permMessage) {
        List<String> permissionsList = new ArrayList<>();
        for(String permission : permissionMessageMap.keySet())
        {
            // addPermission returns true when the permission is already granted, so only ungranted
            // ones are collected.
            if(!addPermission(permission,activity)) permissionsList.add(permission);
        }

        if (permissionsList.size() > 0) {
            // The rationale check looks at every requested key, not just the missing ones. The
            // Snackbar is skipped when permMessage is null or empty.
            if (checkPermissionRationale(permissionMessageMap.keySet(), activity) && StringUtils.isNotEmpty(permMessage)) {
                Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), permMessage,
                        Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The request is sent only once the user taps OK on the indefinite
                                // Snackbar.
                                requestPermission(permissionsList, requestCode, activity, fragment);
                            }
                        });
                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(3);
                snackbar.setActionTextColor(activity.getResources().getColor(R.color.white_text_color));
                snackbar.show();
            } else {
                requestPermission(permissionsList, requestCode, activity, fragment);
            }
        } else {
            // Nothing is missing, so the granted path runs straight away with the same request
            // code.
            if (callback != null) callback.takeAction(requestCode);
        }

    }

    private static void requestPermission(List<String> permissionsList, int requestCode, Activity activity, Fragment fragment) {
        // With a fragment, the fragment's own requestPermissions is used, so that fragment
        // receives the result callback.
        if (fragment != null)
            fragment.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), requestCode);
        else
            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
    }

    private static boolean addPermission(String permission, Activity activity) {
        return !(ActivityCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED);
    }

    private static boolean checkPermissionRationale(Set<String> permissionList, Activity activity) {
        int count = permissionList.size();
        for (String perm : permissionList) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) count--;
        }
        // Counts down once for each permission that needs no rationale. The result is true if at
        // least one permission should show a rationale, and false for an empty set.
        return count != 0;
    }

    public interface PermissionGrantedCallback {
        void takeAction(int requestCode);
        void takeCancelAction(int requestCode);
    }

}
