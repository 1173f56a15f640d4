package me.welretor.ui.cards;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.CollapseButton;
import me.welretor.util.DDLog;

/**
 * A card listing ways to connect with someone (in-app profile, website, social networks): one row per link,
 * each with an icon and a label, opening its intent when tapped. The list can be folded away unless the
 * card is made non-collapsable.
 */
public class CollapsableLinksCardView extends BaseCardView {

    private static final String TAG = "CollapsableLinksCardView";

    private Context mContext;
    private CollapseButton mCollapseButton;
    private LinearLayout mContainer;

    public CollapsableLinksCardView(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public CollapsableLinksCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    /**
     * A card that is not collapsable always shows its links and has no collapse button.
     */
    public void setCollapsable(boolean collapsable) {
        // True shows the button but leaves the list's current visibility. False also forces the
        // list open.
        mCollapseButton.setVisibility(collapsable ? View.VISIBLE : View.GONE);
        if (!collapsable) {
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    public void addConnectionItem(@StringRes int label, final Intent target, Drawable icon) {
        // Rows are appended in call order. Nothing removes them, so a second call adds a second
        // row.
        View row = inflate(mContext, R.layout.collapsable_links_card_item, null);
        ((TextView) row.findViewById(R.id.collapsable_links_card_item_label)).setText(label);
        ((ImageView) row.findViewById(R.id.collapsable_links_card_item_icon)).setImageDrawable(icon);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mContext.startActivity(target);
                } catch (ActivityNotFoundException e) {
                    DDLog.e(TAG, "No activity opens " + target, e);
                }
            }
        });
        mContainer.addView(row);
    }

    private void setup() {
        // The list's first visibility comes from the layout.
        addView(inflate(mContext, R.layout.collapsable_links_card, null));
        mCollapseButton = (CollapseButton) findViewById(R.id.collapsable_links_card_collapse_button);
        mContainer = (LinearLayout) findViewById(R.id.collapsable_links_card_container);
        mCollapseButton.setOnCollapseListener(new CollapseButton.OnCollapseListener() {
            @Override
            public void onCollapse() {
                mContainer.setVisibility(View.GONE);
            }

            @Override
            public void onExpand() {
                mContainer.setVisibility(View.VISIBLE);
            }
        });
    }
}
