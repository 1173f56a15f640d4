/*
 * A text span that draws in the app's primary colour with the default typeface instead of the
 * usual link style. When tapped, it opens the item details screen for its item id and activity id.
 */
package me.welretor.text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;

public class ClickableItemSpan extends ClickableSpan {
    private Context mContext;
    private String mItemId;
    private String mActivityId;
    private int mLinkTextColor;

    public ClickableItemSpan(Context context, String itemId, String activityId) {
        this.mContext = context;
        this.mItemId = itemId;
        this.mActivityId = activityId;
        mLinkTextColor = UIUtils.getPrimaryColor(mContext);
    }

    @Override
    public void onClick(View widget) {
        Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(mItemId, mContext, mActivityId);
        // The stored context may not be an activity, and starting an activity from a non-activity
        // context needs the new-task flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mLinkTextColor);
        ds.setTypeface(Typeface.DEFAULT);
    }
}
