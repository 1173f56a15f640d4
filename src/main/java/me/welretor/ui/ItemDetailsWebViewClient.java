package me.welretor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.welretor.api.impl.util.RouteHelper;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

/**
 * Opens the links of an item description instead of loading them inside the small card WebView: app routes
 * (dd://, tt://) go through the app's router, mailto: links to an e-mail app, web pages to the app's web
 * view and other schemes to whatever handles them. A listener hears of each click (for metrics).
 */
public class ItemDetailsWebViewClient extends WebViewClient {

    private static final String TAG = "ItemDetailsWebViewClient";

    private final Context mContext;
    private ItemDetailsWebView.UrlListener mUrlListener;

    public ItemDetailsWebViewClient(Context context) {
        mContext = context;
    }

    public void setUrlListener(ItemDetailsWebView.UrlListener urlListener) {
        mUrlListener = urlListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mUrlListener != null) {
            // The listener hears every clicked URL, including ones no activity can open.
            mUrlListener.onURLClicked(url);
        }
        Intent intent;
        // App routes resolve through RouteHelper. Whenever no intent comes back, nothing is
        // opened.
        if (url.startsWith("dd://") || url.startsWith("tt://")) {
            intent = RouteHelper.getIntentFromRoute(url, mContext, null);
        } else if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            intent = UIUtils.newEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
        } else {
            intent = Utils.getIntentTypeForUrl(mContext, url);
        }
        if (intent != null) {
            if (!(mContext instanceof Activity)) {
                // Starting an activity from a context that is not an activity requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // A link with no handling app is only logged; the user sees nothing.
                DDLog.e(TAG, "No activity opens " + url, e);
            }
        }
        // This always returns true, so the card WebView itself never navigates away from the
        // description.
        return true;
    }
}
