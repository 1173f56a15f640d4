package me.welretor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.welretor.R;

/**
 * The WebView that shows an item's HTML description inside the detail cards. It opens links through
 * its own {@link ItemDetailsWebViewClient}, which callers reach with {@link #getWebViewClient_2()} to
 * listen for link clicks.
 */
public class ItemDetailsWebView extends WebView {

    /**
     * The %s is filled with the item HTML. A zero body margin and the device-width viewport make
     * the text fit the card edge to edge.
     */
    private static final String NO_PADDING_PAGE =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                    + "<style>body{margin:0;padding:0;}</style></head><body>%s</body></html>";

    public interface UrlListener {
        void onURLClicked(String url);
    }

    private ItemDetailsWebViewClient mItemDetailsWebViewClient;

    public ItemDetailsWebView(Context context) {
        super(context);
        init(context);
    }

    public ItemDetailsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Page text that declares no encoding is read as UTF-8.
        getSettings().setDefaultTextEncodingName("utf-8");
        setWebViewClient(new ItemDetailsWebViewClient(context));
    }

    /**
     * Shows the HTML without the margin the WebView puts around a page by default, so it lines up with the card.
     */
    public void loadDataWithoutDefaultPadding(String html) {
        // Null HTML shows an empty page instead of the word "null" that String.format would
        // insert. Because the HTML is a format argument, a % in it is kept as is.
        String body = html == null ? "" : html;
        loadDataWithBaseURL(null, String.format(NO_PADDING_PAGE, body), "text/html", "UTF-8", null);
    }

    /**
     * Paints the page background in the colour of the card it sits in.
     */
    public void loadCardBackgroundColor() {
        setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        // Only an ItemDetailsWebViewClient is remembered. Setting another client leaves
        // getWebViewClient_2 returning the earlier one.
        if (client instanceof ItemDetailsWebViewClient) {
            mItemDetailsWebViewClient = (ItemDetailsWebViewClient) client;
        }
    }

    /**
     * @return the link-opening client of this view (named so as not to clash with WebView's own getter)
     */
    public ItemDetailsWebViewClient getWebViewClient_2() {
        return mItemDetailsWebViewClient;
    }
}
