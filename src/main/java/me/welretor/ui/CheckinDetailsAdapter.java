/*
 * Adapts a check-in and its comments for a list. Position 0 is always the check-in header, and
 * position n, from 1 on, is comment n-1; getCount, getItem, getItemViewType and isEnabled all use
 * that offset. The comments are copied into a new list when the adapter is made, so later changes
 * to the check-in's list do not show here.
 */
package me.welretor.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.MetadataTag;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DateUtils;
import me.welretor.util.MetadataTagHelper;
import me.welretor.util.SpannableUtils;
import me.welretor.views.CircularPersonView;
import me.welretor.views.activityfeed.CheckinInfoHeaderView;

/**
 * The list of {@link CheckinCommentsFragment}: the check-in itself (a {@link CheckinInfoHeaderView}: author, note,
 * photo, likes) as the first row, then one row per comment. The header row can't be clicked; a comment row's
 * item is its {@link CheckinComment}.
 */
public class CheckinDetailsAdapter extends BaseAdapter {

    /**
     * getViewTypeCount returns 2, so these ids must stay 0 and 1 for the list to recycle views
     * correctly.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_COMMENT = 1;

    private final Context mContext;
    private final ActivityFeedItem mCheckin;
    private final String mViewTrackerConstant;
    private final List<CheckinComment> mComments;
    private final int mLinkTextColor;

    public CheckinDetailsAdapter(Context context, ActivityFeedItem checkin, String viewTrackerConstant) {
        mContext = context;
        mCheckin = checkin;
        mViewTrackerConstant = viewTrackerConstant;
        // A null comment list becomes an empty one, so the adapter then shows only the header row.
        mComments = checkin.getComments() != null ? new ArrayList<>(checkin.getComments()) : new ArrayList<CheckinComment>();
        mLinkTextColor = UIUtils.getPrimaryColor(context);
    }

    @Override
    public int getCount() {
        // One row per comment plus the header: 3 comments give 4 rows, positions 0 to 3.
        return mComments.size() + 1;
    }

    /**
     * @return the comment shown at the position, null for the check-in row (position 0).
     */
    @Override
    public CheckinComment getItem(int position) {
        return position == 0 ? null : mComments.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_COMMENT;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each position, which disables only the header.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position > 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // A recycled view is reused only if it is already a header; otherwise a new header is
            // built in code with no attribute set.
            CheckinInfoHeaderView header = convertView instanceof CheckinInfoHeaderView
                    ? (CheckinInfoHeaderView) convertView : new CheckinInfoHeaderView(mContext, null);
            header.setInfo(mCheckin, true, mViewTrackerConstant);
            return header;
        }

        // Since getItemViewType keeps header views apart, convertView here is always a comment
        // row, so it can be rebound as it is.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(R.layout.checkin_details_comment_row, parent, false);
        }
        bindComment(row, getItem(position));
        return row;
    }

    private void bindComment(View row, CheckinComment comment) {
        CircularPersonView userImage = (CircularPersonView) row.findViewById(R.id.checkin_details_comment_user_image);
        TextView text = (TextView) row.findViewById(R.id.checkin_details_comment_text);
        TextView time = (TextView) row.findViewById(R.id.checkin_details_comment_time);

        userImage.setUserData(comment.getUser(), CircularPersonView.TYPE_ATTENDEE, mViewTrackerConstant);

        // Null comment text becomes empty. Each metadata tag then wraps the text built so far, so
        // the tags are applied on top of one another in list order.
        SpannableString commentText = new SpannableString(comment.getComments() != null ? comment.getComments() : "");
        if (comment.getMetadataTags() != null) {
            for (MetadataTag metadataTag : comment.getMetadataTags()) {
                commentText = new MetadataTagHelper(metadataTag).createMetadataTagSpannableString(mContext, commentText, mLinkTextColor);
            }
        }
        // The author's name comes first as its own span, built from the check-in id and the link
        // colour; LinkMovementMethod makes the spans in the text clickable.
        SpannableString username = SpannableUtils.createSpannableUsernameString(mContext, comment.getUser(), mCheckin.getId(), mLinkTextColor);
        text.setText(TextUtils.concat(username, " ", commentText));
        text.setMovementMethod(LinkMovementMethod.getInstance());

        // The time view is hidden when there is no creation time, because a recycled row may still
        // show another comment's time.
        if (comment.getCreated() != null) {
            time.setVisibility(View.VISIBLE);
            time.setText(DateUtils.getDisplayTimeForActivityFeed(comment.getCreated()));
        } else {
            time.setVisibility(View.GONE);
        }
    }
}
