/*
 * A text span for a user name. When tapped, it opens that user's profile screen and passes along
 * the activity id. It draws in the primary colour with the default typeface rather than the link
 * style.
 */
package me.welretor.text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;

public class ClickableUsernameSpan extends ClickableSpan {

    private Context mContext;
    private String mUserId;
    private int mLinkTextColor;
    private String mActivityId;

    public ClickableUsernameSpan(Context context, String userId, String activityId) {
        // Only the application context is held, so the span keeps no activity reachable for as
        // long as the text carrying it lives.
        this.mContext = context.getApplicationContext();
        this.mUserId = userId;
        this.mActivityId = activityId;
        this.mLinkTextColor = UIUtils.getPrimaryColor(mContext);
    }

    @Override
    public void onClick(View widget) {
        Intent profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(mUserId, mContext, mActivityId);
        mContext.startActivity(profileIntent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mLinkTextColor);
        ds.setTypeface(Typeface.DEFAULT);
    }
}
