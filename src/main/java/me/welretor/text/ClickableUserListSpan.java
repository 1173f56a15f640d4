/*
 * A text span that stands for a group of feed activities. When tapped, it collects the source user
 * id of each activity, in list order, and opens the user list screen with them. It draws in the
 * primary colour with the default typeface.
 */
package me.welretor.text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.util.UIUtils;

public class ClickableUserListSpan extends ClickableSpan {
    private Context mContext;
    private int mLinkTextColor;

    private List<ActivityFeedItem> mActivities;

    public ClickableUserListSpan(Context context, List<ActivityFeedItem> activities) {
        this.mContext = context.getApplicationContext();
        this.mLinkTextColor = UIUtils.getPrimaryColor(mContext);
        this.mActivities = activities;
    }

    @Override
    public void onClick(View view) {
        // Ids are gathered at tap time from the list passed in, so later changes to that list show
        // up here. A user who is the source of several activities appears more than once.
        List<String> userIds = new ArrayList<String>();
        for(ActivityFeedItem item : mActivities) {
                userIds.add(item.getSource().getId());
        }
        Intent intent = UsersFragmentActivity.createUserListIntent(mContext, userIds);
        mContext.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mLinkTextColor);
        ds.setTypeface(Typeface.DEFAULT);
    }
}
