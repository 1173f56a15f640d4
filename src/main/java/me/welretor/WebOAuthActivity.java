/*
 * Runs a WebView sign-in flow chosen by the MODE intent extra (Facebook, LinkedIn, SSO,
 * identity-service SSO, or the add-event page) and reports the outcome to the caller with
 * setResult and finish. onCreate injects ServiceInfo, builds the Facebook and LinkedIn helpers and
 * the LinkedIn authorize URL, clears cookies, and then loads the start page for the mode.
 * CustomWebViewClient watches navigations, page loads and resource loads for each mode's callback
 * URL and hands them to processResult. For SSO it runs script that sends the page HTML back
 * through the HTMLOUT JavaScript bridge to processSSOData, gated by ssoCallbackLoaded.
 */
package me.welretor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.model.OAuthPartner;
import me.welretor.model.User;
import me.welretor.social.Facebook;
import me.welretor.social.LinkedIn;
import me.welretor.social.UpdateUserCallback;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("Registered")
public class WebOAuthActivity extends AppCompatActivity {

	public static final int  MODE_FACEBOOK = 1;
	public static final int  MODE_LINKEDIN = 2;
	public static final int  MODE_SSO = 3;
	public static final int  MODE_ADD_EVENT = 4;
	public static final int  MODE_SSO_IS = 5;
	
	/**
	 * Result extra keys; which of them are set depends on the mode, see processResult and
	 * processSSOData.
	 */
	public static final String INTENT_RESULT_USER = "USER";
	public static final String INTENT_RESULT_TOKEN = "TOKEN";
	public static final String INTENT_RESULT_SECRET = "SECRET";
	public static final String INTENT_RESULT_USER_ID = "USER_ID";
	public static final String INTENT_RESULT_GLOBAL_USER_ID = "GLOBAL_USER_ID";

    /**
     * Boolean extra read in onCreate and passed to LinkedIn.setSaveUser; it defaults to false when
     * absent.
     */
    public static final String INTENT_ARG_LINKEDIN_SAVE_USER = "LINKEDIN_SAVE_USER";

    private static final String TAG = WebOAuthActivity.class.getSimpleName();

	public static final String INTENT_ARG_MODE = "MODE";
	
	public static final String INTENT_RESULT_USER_EMAIL = "USER_EMAIL";

	/**
	 * Only in MODE_SSO_IS is a URL with this prefix treated as the callback; its code query
	 * parameter becomes the returned auth code.
	 */
	public static final String IS_ANDROID_AUTH_CALLBACK = "https://android.app.example/auth/callback";
	/**
	 * Passed as the state argument when the LinkedIn authorize URL is formatted.
	 */
	public static final String STATE_CODE = "25475892";
	public static final String INTENT_RESULT_IS_AUTH_CODE = "IS_AUTH_CODE";

	private LinkedIn linkedIn;
	private WebView webView;

	private View mLoadingSpinner;
	private Facebook facebook;

	private String linkedInCallbackUrl;
	private String encodedCallback;

	private int mode;
	private String linkedInAuthorizedURL;

	@Inject
	ServiceInfo serviceInfo;

    private boolean isIdentityService;

    private boolean savedLinkedInUser;

    /**
     * Volatile because WebView calls JavascriptInterface methods on a background thread, while the
     * client callbacks set this flag on the UI thread.
     */
    private volatile boolean ssoCallbackLoaded;

	/**
	 * onCreate reads the mode back from the intent; any value it doesn't handle cancels the
	 * activity at once.
	 */
	public static Intent createIntent(Context context, @ModeTypes int mode) {
		Intent intent = new Intent(context, WebOAuthActivity.class);
		intent.putExtra(INTENT_ARG_MODE, mode);
		return intent;
	}

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({MODE_FACEBOOK, MODE_FACEBOOK, MODE_LINKEDIN, MODE_SSO, MODE_ADD_EVENT})
	public @interface ModeTypes {}

	/**
	 * Called by page script through the HTMLOUT bridge with the callback page's HTML. It is
	 * ignored unless the mode is SSO and the current page is callback.aspx. The activity finishes
	 * with RESULT_OK only when both GlobalUserId and PasswordToken were found; otherwise it stays
	 * open. Any exception cancels through onError.
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void processSSOData(String content) {
		if (mode != MODE_SSO || !ssoCallbackLoaded) {
			return;
		}
		try {
			String passwordToken = getSSOProperty("PasswordToken", content);
			String emailAddress = getSSOProperty("EmailAddress", content);
			String globalUserId = getSSOProperty("GlobalUserId", content);
			if (!StringUtils.isEmpty(globalUserId) && !StringUtils.isEmpty(passwordToken)) {
				Intent intent = new Intent();
				intent.putExtra(INTENT_ARG_MODE, mode);
				intent.putExtra(INTENT_RESULT_TOKEN, passwordToken);
				intent.putExtra(INTENT_RESULT_USER_EMAIL, emailAddress);
				intent.putExtra(INTENT_RESULT_GLOBAL_USER_ID, globalUserId);

				setResult(RESULT_OK, intent);
				finish();
			}
		} catch (Exception e) {
			onError(e);
		}
	}

	@SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before launchSSOIS, which reads serviceInfo.
		WelreTorApplication.getInstance().inject(this);

        isIdentityService = getResources().getBoolean(R.bool.identity_service_authentication);

        setContentView(R.layout.web_oauth);
		
		mLoadingSpinner = findViewById(R.id.loading_spinner);
		WelreTorApplication app = (WelreTorApplication)getApplication();
		facebook = new Facebook(app.getFacebookAuthorizeUrl(), app.getFacebookAppId(), app.getFacebookCallbackUrl(),
                app.getFacebookConsumerKey(), app.getFacebookConsumerSecret());
		linkedInCallbackUrl = app.getLinkedInCallbackUrl();
		try {
			encodedCallback = URLEncoder.encode(linkedInCallbackUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			DDLog.e("Problems Encoding callback", e);
		}
		// The configured authorize URL is a format string, filled with the app id, STATE_CODE and
		// the URL-encoded callback as its arguments.
		linkedInAuthorizedURL = String.format(app.getLinkedInAuthorizeUrl(), app.getLinkedInAppId(), STATE_CODE, encodedCallback);

        savedLinkedInUser = getIntent().getBooleanExtra(INTENT_ARG_LINKEDIN_SAVE_USER, false);

        // A non-null result intent is passed back unchanged as RESULT_OK; null cancels.
        linkedIn = new LinkedIn(this, new LinkedIn.LoginCallback() {
			@Override
			public void onResult(Intent intent) {
				if (intent != null) {
					setResult(RESULT_OK, intent);
					finish();
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});

        linkedIn.setSaveUser(savedLinkedInUser);

        webView = (WebView) findViewById(R.id.webOAuthView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new CustomWebViewClient());

		// Registered only when the UIUtils check returns false; without the bridge, the script run
		// in SSO mode cannot reach processSSOData.
		if (!UIUtils.isTwitterOffForSecurity(this)) {
			webView.addJavascriptInterface(this, "HTMLOUT");
		}
		// Clearing cookies before the first load makes the flow start without any stored WebView
		// session.
		clearCookies();
		
		// A missing extra gives -1, which falls through to the cancel branch.
		mode = getIntent().getIntExtra(INTENT_ARG_MODE, -1);
		if (mode == MODE_FACEBOOK) {
			launchOAuthFacebook();
		} else if (mode == MODE_LINKEDIN) {
			launchOAuthLinkedIn();
		} else if (mode == MODE_SSO) {
			launchOAuthSSO();
		} else if (mode == MODE_ADD_EVENT) {
			launchAddEvent();
		} else if (mode == MODE_SSO_IS) {
			launchSSOIS();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void launchSSOIS() {
		// build sso url and launch webview
		try {
			String url = createSSOUISrl();
			webView.loadUrl(url);
		} catch (Exception e) {
			onError(e);
		}
	}


	private String createSSOUISrl() {
		// The three pieces are joined with no separator added here, so the sso_url_IS resource
		// sets what precedes redirect_uri.
		return serviceInfo.getIdentityUrl()
                + getResources().getString(R.string.sso_url_IS, serviceInfo.getIdentityIdentifier())
                + "redirect_uri=" + getResources().getString(R.string.sso_url_IS_redirect_uri);
    }

	private void clearCookies() {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	private void launchOAuthSSO() {
		try {
			String url = createSSOUrl();
			webView.loadUrl(url);
		} catch (Exception e) {
			onError(e);
		}
	}

	private void launchAddEvent() {
		try {

            // Identity-service builds send the stored access token as a Bearer header; other
            // builds OAuth-sign the URL itself. The header applies only to this first load, since
            // later navigations are reloaded with plain loadUrl.
            if (isIdentityService) {
                String authToken = new SharedPrefIdentityCrendentialStore(WelreTorApplication.getInstance()).get().getAccessToken();

                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + authToken);

                webView.loadUrl(createAddEventUrl(), headers);
            } else {
                String url = createAddEventUrl();
                url = ServerApi.signWithOauth(url);

                webView.loadUrl(url);
            }
		} catch (Exception e) {
			onError(e);
		}
	}

	private String createAddEventUrl() {
		return getString(R.string.add_event_flow_url);
	}

	private String createSSOUrl() {
		// The sso_url resource is formatted with the app's bundle id.
		return getResources().getString(R.string.sso_url, StateManager.getBundleId(getBaseContext()));
	}

	protected void launchOAuthFacebook() {
		try {
			// Start Facebook via Web View
			String authUrl = facebook.getAuthorizeUrl();
			webView.loadUrl(authUrl);

		}
		catch (Exception e) {
			onError(e);
		}
	}

	protected void launchOAuthLinkedIn() {
		// An empty authorize URL cancels instead of loading a blank page.
		if(!StringUtils.isEmpty(linkedInAuthorizedURL)) {
			webView.loadUrl(linkedInAuthorizedURL);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * @param url the current URL in the WebView.
	 */
	protected void processResult(String url) {
		// Facebook reads the token and user id from the callback URL, then sends them with
		// updateToken; the resulting user, token and id are returned, and a null user cancels.
		if (mode == MODE_FACEBOOK) {
			try {
				facebook.retrieveAccessToken(url);
				final String token = facebook.getAccessToken();
				final String userId = facebook.getId();

				OAuthTokenRequest oAuthTokenRequest = new OAuthTokenRequest();
				oAuthTokenRequest.setFacebookUserId(userId);
				oAuthTokenRequest.setToken(token);

				facebook.updateToken(this, OAuthPartner.FACEBOOK, oAuthTokenRequest, new UpdateUserCallback() {
					@Override
					public void userUpdated(User user) {
						if (user== null) {
							setResult(RESULT_CANCELED);
							finish();
						} else {
							final Intent intent = new Intent();
							intent.putExtra("INTENT_RESULT_MODE", mode);
							intent.putExtra(INTENT_RESULT_USER, user);
							intent.putExtra(INTENT_RESULT_TOKEN, token);
							intent.putExtra(INTENT_RESULT_USER_ID, userId);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
			}
			catch (Exception e) {
				onError(e);
			}
		} else if (mode == MODE_LINKEDIN) {
			// LinkedIn finishes through the LoginCallback set up in onCreate.
			linkedIn.processResult(url);
		} else if (mode == MODE_SSO_IS) {
			Uri uri = Uri.parse(url);

			final Intent intent = new Intent();
			intent.putExtra(INTENT_ARG_MODE, mode);
			// getQueryParameter yields null when the redirect has no code parameter, and the
			// result is still RESULT_OK.
			intent.putExtra(INTENT_RESULT_IS_AUTH_CODE, uri.getQueryParameter("code"));
			setResult(RESULT_OK, intent);
			finish();
		}else if (mode != MODE_SSO) {
			  setResult(RESULT_CANCELED);
		}
	}
	
	/**
	 * Launch and result failures all end here: they are logged, canceled and the activity
	 * finishes.
	 */
	protected void onError(Exception e) {
		DDLog.e(TAG,e.getMessage(), e);
		setResult(RESULT_CANCELED);
		finish();
	}

	private class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(isUrlReadyToProcessForSSOIS(url)){
				processResult(url);
			} else {
				webView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Reset on every page start, so a bridge call that arrives after navigation moves on
			// is ignored.
			ssoCallbackLoaded = false;
			mLoadingSpinner.setVisibility(View.VISIBLE);
			webView.setVisibility(View.INVISIBLE);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Checked in every mode; processResult then acts according to the mode.
			if (url.startsWith(linkedInCallbackUrl)) {
				processResult(url);
			} else if(url.toLowerCase(Locale.US).contains("callback.aspx") && mode == MODE_SSO){
				ssoCallbackLoaded = true;
				// Sends the whole document HTML, wrapped in a head tag, to processSSOData.
				webView.loadUrl("javascript:window.HTMLOUT.processSSOData('<head>'+document.documentElement.outerHTML+'</head>');");
			} else if (isUrlReadyToProcessForSSOIS(url)) {
				processResult(url);
			}
			mLoadingSpinner.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// Facebook's callback is detected on resource load, in any mode.
			if (url.startsWith(facebook.getCallbackUrl())) {
				processResult(url);
			}
			else {
				super.onLoadResource(view, url);
			}
		}

		private boolean isUrlReadyToProcessForSSOIS(String url) {
			return url.startsWith(IS_ANDROID_AUTH_CALLBACK) && mode == MODE_SSO_IS;
		}
	}

	private String getSSOProperty(String property,String content){
		String value = "";
		Pattern pattern = Pattern.compile(property+"=[.@0-9a-zA-Z_-]+", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		 
		if(matcher.find()){
			value = matcher.group();
			if(value != null){
				value = value.replaceAll("(?i)"+property+"\\=", "");
			}
		}
		
		return value;
	}
}
