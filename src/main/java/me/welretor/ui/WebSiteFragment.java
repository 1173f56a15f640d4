/*
 * Shows a web page inside a WebView and connects it to the app through a JavaScript bridge.
 * Factory methods put into the fragment arguments the page address, an optional separate address
 * for the external browser and a PDF-embedding flag. onCreateView reads them, configures the
 * WebView and posts a task that enables JavaScript, loads the page and registers five bridge
 * objects; hosts that isWelretorUrl accepts are loaded with a bearer-token header. After every
 * page finishes, WebSiteWebViewClient rebinds the page's DD.Events implementation functions to
 * those bridges, whose Java methods answer by loading javascript: callback URLs on the UI thread.
 * Bridge calls can also change the action-bar title and add a custom menu button, and both web
 * clients share the mPageLoaded flag to drive the spinner and progress bar.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Pattern;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.external.WebUser;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.User;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses may override getUrl and formatUrl to change which address is loaded and how it is
 * rewritten before loading.
 */
public class WebSiteFragment extends BaseFragment {

    /**
     * Names under which the Java bridge objects are exposed to page JavaScript; each must match
     * the name used in the scripts injected by onPageFinished, or the page's calls never reach
     * Java.
     */
    private static final String ANDROID_CURRENT_USER_JSI_NAME = "AndroidCurrentUser";
    private static final String ANDROID_CURRENT_EVENT_JSI_NAME = "AndroidCurrentEvent";
    // Android Method Names
    private static final String ANDROID_SIGN_API_JSI_NAME = "AndroidSignApi";
    private static final String ANDROID_SET_TITLE_JSI_NAME = "AndroidSetTitle";
    private static final String ANDROID_SET_ACTION_BUTTON_JSI_NAME = "AndroidSetActionButton";
    /**
     * Item id used to add, remove and recognise the menu button a page requests, so it must not
     * collide with ids in the inflated webview menu.
     */
    private static final int INJECTED_MENU_ITEM_ID = 1;
    /**
     * Prefix of the Google Docs viewer address; onCreateView appends the encoded PDF address after
     * url=.
     */
    public static final String GOOGLE_DOC_EMBED_URL = "https://docs.google.com/a/eventapp.example/gview?embedded=true&url=";
    public static final String ARGS_EMBED_GOOGLE_DOC_URL = "embedGoogleDocUrl";
    // Flag in a URL telling the app to open the request in the real browser
    public static final String DD_USE_BROWSER = "ddusebrowser=true";
    /**
     * Argument key for the address opened by the open-in-browser menu item; the two single-address
     * factories set it to the page address itself.
     */
    public static final String REAL_URL = "realurl";
    private WebView webSite;
    /**
     * Address loaded in the WebView; it is rewritten in place for PDF embedding and by formatUrl,
     * and the back-key check, isTrustedPage and the menu fallback all compare against that
     * rewritten value.
     */
    private String url;
    private String mOpenInBrowserUrl;
    private Activity mActivity;
    /**
     * Set by the action-button bridge and read by onPrepareOptionsMenu; nothing resets it, so once
     * true it stays true for the fragment's life.
     */
    private boolean isCustomMenuButton = false;
    private String menuTitle;
    private ProgressBar mProgressBar;
    /**
     * Refresh menu item used as a spinner; it is null until onCreateOptionsMenu runs, so each use
     * is null-checked.
     */
    private MenuItem mLoadingSpinner;
    /**
     * False while a page loads, true once onPageFinished fires or progress reaches 100;
     * toggleLoadingIndicators reads it to show or hide both indicators.
     */
    private boolean mPageLoaded = false;
    private SharedPrefIdentityCrendentialStore mIdentityCredentialStore;
    private boolean embedGoogleDocUrl;

    /**
     * Read from a boolean resource in onCreate; it selects the ServerApi URL builder in sign and
     * decides whether the auth header is passed to the page.
     */
    private boolean isIdentityService;
    private Gson mGson;

    /**
     * Uses the same address both for loading and for the open-in-browser menu item.
     */
    public static Fragment createFragment(String url) {
        WebSiteFragment fragment = new WebSiteFragment();
        Bundle b = new Bundle();
        b.putString("ARGS", url);
        b.putString(REAL_URL, url);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Same as the one-argument form, plus a flag that makes onCreateView show addresses ending in
     * .pdf through the document viewer.
     */
    public static Fragment createFragment(String url, boolean embedGoogleDocUrl) {
        WebSiteFragment fragment = new WebSiteFragment();
        Bundle b = new Bundle();
        b.putString("ARGS", url);
        b.putString(REAL_URL, url);
        b.putBoolean(ARGS_EMBED_GOOGLE_DOC_URL, embedGoogleDocUrl);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Loads url but sends the open-in-browser item to openInRealBrowserUrl; no embed flag is
     * stored, so getBoolean later yields false.
     */
    public static Fragment createFragment(String url, String openInRealBrowserUrl) {
        Fragment f = new WebSiteFragment();
        Bundle b = new Bundle();
        b.putString("ARGS", url);
        b.putString(REAL_URL, openInRealBrowserUrl);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TITLE is optional; when it is absent the action-bar title is left unchanged.
        final String title = getArguments().getString("TITLE");
        if (title != null) {
            setFlockActionBarTitle(title);
        }

        // Gson parser shared by the user and event bridges for JSON serialisation.
        mGson = Utils.createGsonParser();
        // Shared-preference credential store; it supplies the bearer header for the first load and
        // the auth header for signed API calls.
        mIdentityCredentialStore = new SharedPrefIdentityCrendentialStore(getActivity());
        isIdentityService = getResources().getBoolean(R.bool.identity_service_authentication);

    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.website, container, false);
        setHasOptionsMenu(true);
        webSite = (WebView) root.findViewById(R.id.website_webView);
        mActivity = getActivity();
        mProgressBar = (ProgressBar) root.findViewById(R.id.loading_spinner);

        // getUrl is overridable, so a subclass can supply a start address other than the ARGS
        // argument.
        url = getUrl();
        mOpenInBrowserUrl = getArguments().getString(REAL_URL);
        embedGoogleDocUrl = getArguments().getBoolean(ARGS_EMBED_GOOGLE_DOC_URL);
        // Wide viewport with overview mode fits pages to the screen width; DOM storage turns on
        // localStorage and sessionStorage for pages.
        webSite.getSettings().setLoadWithOverviewMode(true);
        webSite.getSettings().setUseWideViewPort(true);
        webSite.getSettings().setDomStorageEnabled(true);
        webSite.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSite.setScrollbarFadingEnabled(false);
        webSite.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSite.setWebViewClient(new WebSiteWebViewClient());
        // Acts only if the options menu already exists; otherwise onCreateOptionsMenu shows the
        // spinner through toggleLoadingIndicators.
        if (mLoadingSpinner != null) {
            mLoadingSpinner.setVisible(true);
            mLoadingSpinner
                    .setActionView(R.layout.actionbar_indeterminate_progress);
        }
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSite.getSettings().setBuiltInZoomControls(true);
        webSite.getSettings().setDisplayZoomControls(false);
        webSite.getSettings().setDefaultTextEncodingName("utf-8");

        // Back-key handling inside the WebView; only key-down events are acted on, so one press
        // steps back once.
        webSite.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View aView, int keyCode, KeyEvent aEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && aEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (webSite.canGoBack()) {
                        final WebBackForwardList history = webSite.copyBackForwardList();
                        // If going back would return to the start page, finish the activity instead.
                        if (history != null
                                && history.getCurrentIndex() > 0
                                && history.getItemAtIndex(history.getCurrentIndex() - 1) != null) {
                            // Example: history [start page, article] with current index 1; the
                            // previous entry equals url, so the activity finishes and returning
                            // false lets the key event continue.
                            String previousUrl =
                                    history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
                            if (url.equals(previousUrl)) {
                                getActivity().finish();
                                return false;
                            }
                        }
                        // Any other case steps back in page history and consumes the event.
                        webSite.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        webSite.setWebChromeClient(new MyWebChromeClient());

        // Example: for an address ending in report.pdf, ':' becomes %3A and '/' becomes %2F before
        // it is appended to the viewer prefix; if UTF-8 encoding throws, the raw address is
        // appended instead.
        if (embedGoogleDocUrl && url != null && url.endsWith(".pdf")) {
            try {
                url = GOOGLE_DOC_EMBED_URL + URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                DDLog.e("DD", e.getLocalizedMessage(), e);
                url = GOOGLE_DOC_EMBED_URL + url;
            }
        }

        // Open URLs carrying the browser flag in the real browser
        if (StringUtils.isNotEmpty(url) && url.contains(DD_USE_BROWSER)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

        // Everything inside runs later on the UI thread in this order: enable JavaScript, load the
        // page, then register the bridges, which are skipped when the disable_script_injection
        // resource is true.
        webSite.post(new Runnable() {
            @Override
            public void run() {
                webSite.getSettings().setJavaScriptEnabled(true);

                // Hosts accepted by isWelretorUrl get formatUrl's rewrite and the stored bearer
                // header; all other addresses load without extra headers.
                if (isWelretorUrl(url)) {
                    url = formatUrl(url);
                    webSite.loadUrl(url, mIdentityCredentialStore.get().getBearerTokenHeader());
                } else {
                    webSite.loadUrl(url);
                }


                if (!getResources().getBoolean(R.bool.disable_script_injection)) {
                    webSite.addJavascriptInterface(currentUserJSI, ANDROID_CURRENT_USER_JSI_NAME);
                    webSite.addJavascriptInterface(currentEventJSI, ANDROID_CURRENT_EVENT_JSI_NAME);
                    webSite.addJavascriptInterface(signApiJSI, ANDROID_SIGN_API_JSI_NAME);
                    webSite.addJavascriptInterface(setTitleJSI, ANDROID_SET_TITLE_JSI_NAME);
                    webSite.addJavascriptInterface(setActionButton, ANDROID_SET_ACTION_BUTTON_JSI_NAME);
                }
            }
        });
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflating here creates the refresh item, which is then shown or hidden to match
        // mPageLoaded.
        inflater.inflate(R.menu.webview_menu_items, menu);
        mLoadingSpinner = menu.findItem(R.id.menu_refresh);
        toggleLoadingIndicators();
    }

    @SuppressLint("AlwaysShowAction")
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The injected item is removed first, so repeated menu invalidations never add it twice,
        // and an empty title leaves the menu without it; 2 is MenuItem.SHOW_AS_ACTION_ALWAYS.
        if (isCustomMenuButton) {
            menu.removeItem(INJECTED_MENU_ITEM_ID);
            if (!StringUtils.isEmpty(menuTitle)) {
                menu.add(0, INJECTED_MENU_ITEM_ID, 1, menuTitle);
                menu.findItem(INJECTED_MENU_ITEM_ID).setShowAsAction(2);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * This method handles the injected menu and the built in menu in the website (@see webview_menu_items)
     *
     * @item the menu item the user click on
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The injected item hands control back to the page by calling its action-button callback
        // on the UI thread.
        if (item.getItemId() == INJECTED_MENU_ITEM_ID) {
            webSite.post(new Runnable() {
                @Override
                public void run() {
                    webSite.loadUrl("javascript:DD.Events.setActionButtonCallback()");
                }
            });
        } else if (item.getItemId() == R.id.menu_open_in_browser) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            // Falls back to the loaded address when no separate browser address was given; that
            // address may already be rewritten for PDF embedding or by formatUrl.
            if (StringUtils.isNotBlank(mOpenInBrowserUrl)) {
                browserIntent.setData(Uri.parse(mOpenInBrowserUrl));
            } else {
                browserIntent.setData(Uri.parse(url));
            }

            startActivity(browserIntent);

        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public String getViewTrackerConstant() {
        return "web";
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        boolean result;
        // Steps back in page history when possible; otherwise BaseFragment decides.
        if (webSite.canGoBack()) {
            webSite.goBack();
            result = true;
        } else {
            result = super.onBackButtonPressed(keyCode);
        }
        return result;
    }

    @Override
    protected void trackFragmentView() {
        // Records a view metric tagged with the current, possibly rewritten, address.
        MetricBuilder
                .create()
                .setMetricType("view")
                .setIdentifier(getViewTrackerConstant())
                .addMetadata("Url", url)
                .track();
    }

    /**
     * A method intended to be overridden by subclasses for specifying URL in custom implementations
     *
     * @return the original uninterpreted url
     */
    protected String getUrl() {
        return getArguments().getString("ARGS");
    }

    protected String formatUrl(String originalUrl) {
        // Delegates to ServerApi.appendAppId; it is applied only to addresses that isWelretorUrl
        // accepts, just before they load.
        return ServerApi.appendAppId(originalUrl);
    }

    interface CurrentUserJSI {
        void getCurrentUser();
    }

    interface CurrentEventJSI {
        void getCurrentEvent();
    }

    interface SignApiJSI {
        void sign(String apiFragment, String postBody);
    }

    interface SetTitleJSI {
        void setTitle(String title);
    }

    interface SetActionButton {
        void addActionButton(String title, String imageReserved);
    }

    /**
     * Serialises the stored user as WebUser JSON on the bridge thread, then on the UI thread
     * passes it to the page's user callback, but only if isTrustedPage accepts the page showing at
     * that moment.
     */
    private CurrentUserJSI currentUserJSI = new CurrentUserJSI() {
        @Override
        @JavascriptInterface
        public void getCurrentUser() {
            User currentUser = StateManager.getUser(mActivity);
            WebUser webUser = new WebUser(currentUser);
            final String userJson = mGson.toJson(webUser);
            webSite.post(new Runnable() {
                @Override
                public void run() {
                    if (isTrustedPage(webSite.getUrl())) {
                        webSite.loadUrl("javascript:DD.Events.getCurrentUserCallback(" + userJson + ")");
                    }
                }
            });
        }
    };

    /**
     * Serialises the event configuration with the same Gson parser and hands it to the page's
     * event callback through a post to the WebView.
     */
    private CurrentEventJSI currentEventJSI = new CurrentEventJSI() {
        @Override
        @JavascriptInterface
        public void getCurrentEvent() {
            final Admin currentEvent = EventConfigManager
                    .getInstance(mActivity)
                    .getEventConfig();

            final String eventJson = mGson.toJson(currentEvent);

            webSite.post(new Runnable() {
                @Override
                public void run() {
                    webSite.loadUrl("javascript:DD.Events.getCurrentEventCallback(" + eventJson + ")");
                }
            });
        }
    };


    /**
     * Builds a URL for an API fragment and returns it, with the auth header when applicable, to
     * the page's signed-API callback.
     */
    private SignApiJSI signApiJSI = new SignApiJSI() {
        @Override
        @JavascriptInterface
        public void sign(String apiFragment, String postBody) {
            final String authHeader = mIdentityCredentialStore.get().getAuthHeaderValue();
            //strip the '/' if present
            if (apiFragment.trim().startsWith("/")) {
                // Example: '/events/list' becomes 'events/list'; only the first slash is removed,
                // and leading spaces stay because the trimmed copy is used only for the test.
                apiFragment = apiFragment.replaceFirst("/", "");
            }

            final String signedUrl;
            // isIdentityService chooses between the two ServerApi builders; either result reaches
            // the page unchanged.
            if (isIdentityService) {
                signedUrl = ServerApi.createJavaScriptUrl(apiFragment);
            } else {
                signedUrl = ServerApi.createSignedJavaScriptSDKUrl(apiFragment);
            }

            webSite.post(new Runnable() {
                @Override
                public void run() {
                    // The page URL is checked when the posted task runs, not when sign was called,
                    // so a page that navigated meanwhile is judged by its new address.
                    if (isTrustedPage(webSite.getUrl())) {
                        webSite.loadUrl(getCallbackString(signedUrl, authHeader));
                    }
                }

                @NonNull
                private String getCallbackString(String signedUrl, String authHeader) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("javascript:DD.Events.getSignedAPICallback('" + signedUrl + "'");

                    // Only for Identity, add the auth header as the second parameter
                    if (StringUtils.isNotBlank(authHeader) && isIdentityService) {
                        builder.append(",");
                        builder.append("'"+ authHeader + "'");
                    }
                    builder.append(")");

                    return builder.toString();
                }
            });
        }
    };

    /**
     * Lets the page set the action-bar title; the change is moved to the UI thread because bridge
     * methods are called on a WebView background thread.
     */
    private SetTitleJSI setTitleJSI = new SetTitleJSI() {
        @Override
        @JavascriptInterface
        public void setTitle(final String title) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    setFlockActionBarTitle(title);
                }
            });
        }
    };

    /**
     * Records the requested button title and invalidates the options menu, so onPrepareOptionsMenu
     * adds the button on the UI thread.
     */
    private SetActionButton setActionButton = new SetActionButton() {
        @SuppressLint("NewApi")
        @Override
        @JavascriptInterface
        public void addActionButton(final String title, final String imageReserved) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    isCustomMenuButton = true;
                    menuTitle = title;
                    getActivity().supportInvalidateOptionsMenu();
                }
            });

        }
    };

    /**
     * Accepts a lower-cased host equal to the listed domain or ending in a dot plus that domain,
     * except the listed support host and its subdomains. Example: sub.<domain> passes, <support
     * host> and a.<support host> fail, and x<domain> fails because it lacks the dot; null or
     * hostless input returns false.
     */
    private boolean isWelretorUrl(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        boolean ddUrl = host.equals("eventapp.example") || host.endsWith(".eventapp.example");
        boolean excluded = host.equals("attendeesupport.eventapp.example") || host.endsWith(".attendeesupport.eventapp.example");
        return ddUrl && !excluded;
    }

    /**
     * True for pages passing isWelretorUrl or sharing, case-insensitively, the host of the field
     * url; a null or hostless page URL returns false.
     */
    private boolean isTrustedPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        String host = Uri.parse(pageUrl).getHost();
        return isWelretorUrl(pageUrl) || (host != null && url != null && host.equalsIgnoreCase(Uri.parse(url).getHost()));
    }


    /**
     * Routes every navigation itself: shouldOverrideUrlLoading always returns true, so plain links
     * load through an explicit loadUrl rather than the WebView's default handling.
     */
    private class WebSiteWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("tt://") || url.contains("dd://")) {
                Intent intent = RouteHelper.getIntentFromRoute(url, getActivity(), null);
                startActivity(intent);
            } else {
                //handle mailto: urls
                if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    Intent emailIntent = UIUtils.newEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    startActivity(emailIntent);
                    // Reloads the current page after handing the mail fields to an email app.
                    view.reload();
                } else if (url.startsWith("tel:")) {
                    Intent dialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(dialIntent);
                } else if (url.toLowerCase(Locale.US).contains("youtube.com")) {
                    // Example: an address ending in /embed/abc has 'embed' after index 0, so
                    // segment abc opens as the /v/abc player address; a normal watch address opens
                    // as it is and this activity finishes.
                    int linkIndex = url.indexOf("embed");

                    if (linkIndex > 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://www.youtube.com/v/%s", Uri.parse(url).getLastPathSegment())));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        getActivity().finish();
                    }

                } else {
                    // All remaining addresses load in this WebView.
                    view.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Resets the loaded flag and shows the indicators only while attached to an activity;
            // the WebView itself stays hidden until onPageFinished shows it.
            if (mActivity != null) {
                mPageLoaded = false;
                toggleLoadingIndicators();
            }
            webSite.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for each finished page, so the implementation bindings below are reapplied
            // after every navigation.
            mPageLoaded = true;
            toggleLoadingIndicators();
            webSite.setVisibility(View.VISIBLE);

            // this will overwrite the 'internal' DD.XXXImplementation methods
            view.loadUrl("javascript:DD.Events.getCurrentUserImplementation= function(){" + ANDROID_CURRENT_USER_JSI_NAME + ".getCurrentUser();}");
            view.loadUrl("javascript:DD.Events.getCurrentEventImplementation=function(){ " + ANDROID_CURRENT_EVENT_JSI_NAME + ".getCurrentEvent();}");
            view.loadUrl("javascript:DD.Events.getSignedAPIImplementation= function(apiFragment,postBody){" + ANDROID_SIGN_API_JSI_NAME + ".sign(apiFragment,postBody);}");
            view.loadUrl("javascript:DD.Events.setTitleImplementation= function(title){" + ANDROID_SET_TITLE_JSI_NAME + ".setTitle(title);}");
            view.loadUrl("javascript:DD.Events.setActionButtonImplementation= function(title,imageReserved){" + ANDROID_SET_ACTION_BUTTON_JSI_NAME + ".addActionButton(title,imageReserved);}");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            String wording;
            // Uses the application instance as context rather than the fragment's activity. A
            // host-lookup failure shows the no-network text; any other code c with description d
            // shows the error text followed by ' c: d'.
            final Context appContext = WelreTorApplication.getInstance();
            switch (errorCode) {
                case WebViewClient.ERROR_HOST_LOOKUP :
                    wording = appContext.getString(R.string.no_network_connection_found_);
                    break;
                default:
                    wording = appContext.getString(R.string.error) + " " + errorCode + ": " + description;
                    break;
            }

            Toast.makeText(appContext, wording, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies mPageLoaded to both indicators; each is null-checked because the menu item or the
     * bar may not exist yet when a load event arrives.
     */
    private void toggleLoadingIndicators() {
        if (mPageLoaded) {
            if (mLoadingSpinner != null) {
                mLoadingSpinner.setVisible(false);
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(ProgressBar.GONE);
            }
        } else { // if not loaded
            if (mLoadingSpinner != null) {
                mLoadingSpinner.setVisible(true);
                mLoadingSpinner.setActionView(R.layout.actionbar_indeterminate_progress);
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(ProgressBar.VISIBLE);
            }
        }
    }

    /**
     * Feeds load progress to the progress bar; reaching 100 marks the page loaded, which can hide
     * the indicators before onPageFinished does.
     */
    class MyWebChromeClient extends WebChromeClient {

        public MyWebChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            mProgressBar.setProgress(newProgress);
            if (newProgress == 100) {
                mPageLoaded = true;
                toggleLoadingIndicators();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }
}
