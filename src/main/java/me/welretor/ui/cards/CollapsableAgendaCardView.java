/*
 * Fills a CardView with the collapsable_agenda_card layout and exposes setters the details screen
 * calls for the title, subtitle, location, booth, parent session, bookmark button and description.
 * The description is an HTML web view toggled by a CollapseButton, whose listener hides or shows
 * it; the button stays invisible until non-blank description data arrives. While attached to a
 * window the card registers with the UserContextCacheImpl singleton, and each cache update
 * re-reads the waitlist and bookmark state of the item passed to setItem.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.model.Item;
import me.welretor.ui.CollapseButton;
import me.welretor.ui.ItemDetailsWebView;
import me.welretor.ui.agenda.BookmarkButton;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The header card of a session's details: title, time, location or booth, the session it belongs to,
 * a bookmark button and the collapsible HTML description. While it is on screen it follows the user's
 * agenda, so the waitlist label and the bookmark button stay current after a sync.
 */
public class CollapsableAgendaCardView extends BaseCardView implements UserContextCacheListener {

    // The block of location, booth and parent-session lines; callers adjust its margins
    public View mLocationParent;

    /**
     * The context the card was built with; setup inflates with it and the booth and parent labels
     * format their strings with it.
     */
    private Context mContext;
    private ItemDetailsWebView mWebView;
    private CollapseButton mCollapseButton;
    private BookmarkButton mBookmarkButton;
    private TextView mWaitlistTextView;
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mLocation;
    private TextView mBooth;
    private TextView mParent;

    /**
     * Null until setItem is called; until then cache updates change nothing on the card.
     */
    private Item mItem;
    /**
     * True by default, so the collapse button appears once description data is set;
     * setUseCollapseButton(false) turns that off.
     */
    private boolean mUseCollapseButton = true;

    public CollapsableAgendaCardView(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public CollapsableAgendaCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    /**
     * The session this card shows; its waitlist label and bookmark follow the user's agenda from now on.
     */
    public void setItem(Item item) {
        mItem = item;
    }

    /**
     * Shows the waitlist label if the item is waitlisted, hides it otherwise
     */
    public void setWaitlistStateForItem(@NonNull Item item) {
        // Reads the shared user context cache on each call, so the label reflects the cache at
        // this moment rather than anything stored in the Item.
        boolean waitlisted = UserContextCacheImpl.getInstance().isWaitlisted(item.getId());
        mWaitlistTextView.setVisibility(waitlisted ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
    }

    public void setLocationVisibility(boolean visible) {
        mLocation.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLocation(String location) {
        mLocation.setText(location);
    }

    public void setBoothVisibility(boolean visible) {
        mBooth.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBooth(String boothIdentifier) {
        // The booth identifier is placed into the collapsable_agenda_card_booth format string.
        mBooth.setText(mContext.getString(R.string.collapsable_agenda_card_booth, boothIdentifier));
    }

    /**
     * Shows the name of the session this one belongs to.
     */
    public void setParent(String parentName) {
        // The text is set even for a blank name; the visibility test then hides the line.
        mParent.setText(mContext.getString(R.string.collapsable_agenda_card_parent, parentName));
        mParent.setVisibility(StringUtils.isNotBlank(parentName) ? View.VISIBLE : View.GONE);
    }

    public void setParentClickListener(View.OnClickListener onClickListener) {
        mParent.setOnClickListener(onClickListener);
    }

    /**
     * Without the collapse button the description is always shown.
     */
    public void setUseCollapseButton(boolean useCollapseButton) {
        mUseCollapseButton = useCollapseButton;
        // Turning it off hides the button and forces the description visible; turning it back on
        // changes no visibility here, only what setWebViewData does next.
        if (!useCollapseButton) {
            mCollapseButton.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    public void setWebViewData(String data) {
        // Blank data hides the web view even when the collapse button is off, and leaves the
        // collapse button as it was.
        if (StringUtils.isBlank(data)) {
            mWebView.setVisibility(View.GONE);
            return;
        }
        if (mUseCollapseButton) {
            mCollapseButton.setVisibility(View.VISIBLE);
        }
        // HTML entities are decoded first, so escaped markup such as &lt;b&gt; is rendered as a
        // bold tag rather than shown as text.
        mWebView.loadDataWithoutDefaultPadding(StringEscapeUtils.unescapeHtml4(data));
    }

    public void setWebviewClient(WebViewClient webViewClient) {
        mWebView.setWebViewClient(webViewClient);
    }

    /**
     * Shows the button that adds the item to, or removes it from, the user's agenda.
     */
    public void setBookMarkButtonData(Item item, @DrawableRes int addDrawable, @DrawableRes int addedDrawable) {
        mBookmarkButton.setData(item, null);
        mBookmarkButton.setDrawables(addDrawable, addedDrawable);
        // The tracker constant is fixed to "item" for this card, whatever screen shows it.
        mBookmarkButton.setViewTrackerConstant("item");
        mBookmarkButton.setVisibility(View.VISIBLE);
    }

    public ItemDetailsWebView getWebView() {
        return mWebView;
    }

    @Override
    public void userContextCacheUpdated() {
        if (mItem != null) {
            setWaitlistStateForItem(mItem);
            if (mBookmarkButton.getVisibility() == View.VISIBLE) {
                mBookmarkButton.refreshButtonState();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in the layout editor preview, where the cache singleton is not used.
        if (!isInEditMode()) {
            UserContextCacheImpl.getInstance().addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters on every detach so the cache keeps no listener for a card that is off
        // screen.
        UserContextCacheImpl.getInstance().removeListener(this);
    }

    private void setup() {
        // The layout is inflated without a parent and then added, so the findViewById lookups
        // below search this card's new children.
        addView(inflate(mContext, R.layout.collapsable_agenda_card, null));
        mWaitlistTextView = (TextView) findViewById(R.id.collapsable_agenda_card_waitlist_text);
        mTitle = (TextView) findViewById(R.id.collapsable_agenda_card_title);
        mSubTitle = (TextView) findViewById(R.id.collapsable_agenda_card_subtitle);
        mLocationParent = findViewById(R.id.collapsable_agenda_card_location_parent);
        mLocation = (TextView) findViewById(R.id.collapsable_agenda_card_location);
        mBooth = (TextView) findViewById(R.id.collapsable_agenda_card_booth);
        mParent = (TextView) findViewById(R.id.collapsable_agenda_card_parent);
        mBookmarkButton = (BookmarkButton) findViewById(R.id.collapsable_agenda_card_bookmark_button);
        mCollapseButton = (CollapseButton) findViewById(R.id.collapsable_agenda_card_collapse_button);
        mWebView = (ItemDetailsWebView) findViewById(R.id.collapsable_agenda_card_web_view);
        mWebView.loadCardBackgroundColor();

        // The primary colour lookup is skipped in the layout editor preview, which keeps the
        // layout's own colour.
        if (!isInEditMode()) {
            mParent.setTextColor(UIUtils.getPrimaryColor(mContext));
        }
        mCollapseButton.setOnCollapseListener(new CollapseButton.OnCollapseListener() {
            @Override
            public void onCollapse() {
                mWebView.setVisibility(View.GONE);
            }

            @Override
            public void onExpand() {
                mWebView.setVisibility(View.VISIBLE);
            }
        });
        // INVISIBLE rather than GONE keeps the button's space in the layout until setWebViewData
        // shows it.
        mCollapseButton.setVisibility(View.INVISIBLE);
    }
}
