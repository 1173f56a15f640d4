package me.welretor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.User;
import me.welretor.ui.phone.WebsiteFragmentActivity;

/**
 * The support desk: a page of the support site (a stand-in page of the local file server) told who asks:
 * the user, the event, the app version and the device. The constructor gathers them, so that it can run
 * as a step of the event set-up; showSupport opens the page.
 */
public class SupportAppHelper {
    private static final String SUPPORT_PAGE_URL = "http://localhost:8089/files/pages/support.html";

    private final String mSupportUrl;

    public SupportAppHelper(Context context) {
        // Only the application context is used, so no activity is kept alive by the gathered data.
        Context appContext = context.getApplicationContext();
        // The event config must be non-null, since it is dereferenced at once.
        Admin event = EventConfigManager.getInstance(appContext).getEventConfig();
        User user = StateManager.getUser(appContext);

        Uri.Builder builder = Uri.parse(SUPPORT_PAGE_URL).buildUpon();
        appendIfSet(builder, "eventId", event.getId());
        appendIfSet(builder, "eventName", event.getName());
        // The user id and name are sent only with a user; the username is sent either way.
        if (user != null) {
            appendIfSet(builder, "userId", StateManager.getUserId(appContext));
            appendIfSet(builder, "name", user.createFullUserNameString());
        }
        appendIfSet(builder, "username", StateManager.getUsername(appContext));
        appendIfSet(builder, "appVersion", Utils.getAppVersion(appContext));
        appendIfSet(builder, "device", Build.MANUFACTURER + " " + Build.MODEL + " / Android " + Build.VERSION.RELEASE);
        // The URL is fixed here, so later changes of user or event need a new helper.
        mSupportUrl = builder.build().toString();
    }

    private static void appendIfSet(Uri.Builder builder, String name, String value) {
        // Null values are left out; empty strings are still sent. appendQueryParameter encodes the
        // values, e.g. the spaces in the device text.
        if (value != null) {
            builder.appendQueryParameter(name, value);
        }
    }

    /** Opens the support page. */
    public void showSupport(Activity activity) {
        Intent intent = WebsiteFragmentActivity.createIntent(activity, mSupportUrl);
        // The title is passed as a string resource id (an int), not as text.
        intent.putExtra("TITLE", R.string.support);
        activity.startActivity(intent);
    }
}
