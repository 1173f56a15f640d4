/*
 * Opens the URL passed as an extra in a WebView, showing a progress view while each page loads and
 * putting each page's title into the toolbar. createIntent builds the launch intent. onCreate
 * loads that URL on a fresh start, or restores the WebView's state after the activity is
 * recreated, and finishes at once if no URL came. Back steps through the WebView's history before
 * leaving, and the WebView is destroyed with the activity.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.welretor.R;

/**
 * A plain in-app browser for pages shown before sign-in (the SSO password reset page, the privacy policy):
 * a toolbar with the page's title and a WebView. Unlike WebsiteFragmentActivity it needs no signed-in user.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * Intent extra holding the page URL; createIntent sets it, and onCreate reads it only when
     * there is no saved state.
     */
    public static final String URL_EXTRA = "url";

    private WebView mWebView;
    private View mProgress;

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(URL_EXTRA, url);
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.web_view_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title starts blank, so the toolbar shows nothing until the page reports its own
            // title through onReceivedTitle.
            getSupportActionBar().setTitle("");
        }

        mProgress = findViewById(R.id.web_view_progress);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress view is shown whenever a navigation starts and hidden in
                // onPageFinished, so it follows every page opened in the WebView, not just the
                // first one.
                mProgress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }
            }
        });

        // After recreation the saved WebView state brings back the current page and its history
        // instead of reloading the extra URL; onSaveInstanceState writes that state.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            String url = getIntent().getStringExtra(URL_EXTRA);
            // Without a URL there is nothing to show, so the activity closes; the return keeps
            // loadUrl from running.
            if (url == null) {
                finish();
                return;
            }
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first walks back through pages opened inside the WebView, and only closes the
        // activity from the first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Destroying the WebView releases its resources when the activity goes.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
