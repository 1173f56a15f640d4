/*
 * Card for an item's "about" section: a title, a subtitle, a waitlist label and a web view of the
 * item's HTML description that a collapse button can hide or show. Both constructors call setup,
 * which inflates the layout and looks up the child views, so the setters can be used right after
 * construction. The collapse button starts invisible and becomes visible only once setWebViewData
 * receives non-blank content. Collapsing sets the web view to GONE and expanding sets it back to
 * VISIBLE.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.webkit.WebViewClient;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Item;
import me.welretor.ui.CollapseButton;
import me.welretor.ui.ItemDetailsWebView;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Collapsable webview card for the "about this item" part of an item's details
 */
public class CollapsableAboutWebCardView extends BaseCardView {

    private Context mContext;
    /**
     * A 180-to-0 degree rotation around the view's center (0.5 relative on each axis), paired with
     * the opposite rotation below. Both are set to 300 ms with fillAfter in setup.
     */
    private RotateAnimation mDownToUpAnim = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    private RotateAnimation mUpToDownAnim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    private ItemDetailsWebView mWebView;
    private CollapseButton mCollapseButton;

    private TextView mWaitlistTextView;
    private TextView mTitle;
    private TextView mSubTitle;

    public CollapsableAboutWebCardView(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public CollapsableAboutWebCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    /**
     * Shows the waitlist label if the item is waitlisted, hides it otherwise
     */
    public void setWaitlistStateForItem(@NonNull Item item) {
        // The waitlist state comes from the cached user context, looked up by the item's ID, not
        // from the Item object itself.
        boolean waitlisted = UserContextCacheImpl.getInstance().isWaitlisted(item.getId());
        mWaitlistTextView.setVisibility(waitlisted ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSubTitle(String title) {
        mSubTitle.setText(title);
    }

    public void setWebviewClient(WebViewClient webViewClient) {
        mWebView.setWebViewClient(webViewClient);
    }

    public void setWebViewData(String data) {
        // Blank or null data leaves the collapse button in its current state, which is invisible
        // right after setup.
        if (StringUtils.isNotBlank(data)) {
            mCollapseButton.setVisibility(VISIBLE);
        }
        // unescapeHtml4 turns entities such as &lt;b&gt; into real tags before loading, so escaped
        // markup renders as HTML instead of literal text.
        mWebView.loadDataWithoutDefaultPadding(StringEscapeUtils.unescapeHtml4(data));
    }

    public void setWebViewUrl(String url) {
        mWebView.loadUrl(url);
    }

    private void setup() {
        // Inflated with no root and then added as this card's child, so the ID lookups below
        // search that inflated layout.
        addView(inflate(mContext, R.layout.collapsable_about_web_card, null));
        mUpToDownAnim.setDuration(300);
        mUpToDownAnim.setFillAfter(true);
        mDownToUpAnim.setDuration(300);
        mDownToUpAnim.setFillAfter(true);
        mWaitlistTextView = (TextView) findViewById(R.id.collapsable_about_web_card_waitlist_text);
        mTitle = (TextView) findViewById(R.id.collapsable_about_web_card_title);
        mCollapseButton = (CollapseButton) findViewById(R.id.collapsable_about_web_card_collapse_button);
        mSubTitle = (TextView) findViewById(R.id.collapsable_about_web_card_subtitle);
        mWebView = (ItemDetailsWebView) findViewById(R.id.collapsable_about_web_card_web_view);
        mWebView.loadCardBackgroundColor();
        mCollapseButton.setOnCollapseListener(new CollapseButton.OnCollapseListener() {
            @Override
            public void onCollapse() {
                // GONE removes the web view from layout, so the card shrinks while it is
                // collapsed.
                mWebView.setVisibility(View.GONE);
            }

            @Override
            public void onExpand() {
                mWebView.setVisibility(View.VISIBLE);
            }
        });
        // INVISIBLE keeps the button's space in the layout while hiding it until there is content
        // to collapse.
        mCollapseButton.setVisibility(View.INVISIBLE);
    }
}
