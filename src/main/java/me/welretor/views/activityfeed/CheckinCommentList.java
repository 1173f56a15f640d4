/*
 * Horizontal layout that lists inline comments on a check-in, each as a linked username followed
 * by the comment text with metadata-tag spans. setInfo clears the list. When the list is collapsed
 * and holds more than three comments, it shows only the first comment and the last two around an
 * underlined link that opens CheckinCommentsFragmentActivity; otherwise it shows every comment.
 * addComments inflates one row per comment through the private setInfo overload, so the order of
 * the addView calls is the display order.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.MetadataTag;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.MetadataTagHelper;
import me.welretor.util.SpannableUtils;

public class CheckinCommentList extends LinearLayout {
  protected int mLinkTextColor;
  private Context mContext;
  private ViewGroup mCommentsList;

  /**
   * Most comments shown while collapsed: one at the top plus two at the bottom.
   */
  private static final int COMMENT_LIMIT = 3;
  private static final int MORE_COMMENTS_INDEX = 1;

  public CheckinCommentList(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mLinkTextColor = UIUtils.getPrimaryColor(mContext);
    setOrientation(HORIZONTAL);
    LayoutInflater.from(context).inflate(R.layout.checkin_comment_list, this, true);
    mCommentsList = (ViewGroup) findViewById(R.id.checkin_comments);
  }

  public void setInfo(List<CheckinComment> comments, final ActivityFeedItem activity, boolean expanded) {
    // Clearing first lets the same view be rebound without stacking rows from an earlier call.
    mCommentsList.removeAllViews();
    // Example: seven comments while collapsed show comment 0, a link with the plural text for 4,
    // then comments 5 and 6; three or fewer comments, or an expanded view, show all of them.
    if (!expanded && comments.size() > COMMENT_LIMIT) {
      // Show the first comment and the last two, with a "more comments" link in between
      final List<CheckinComment> topComments = comments.subList(0, 1);
      final List<CheckinComment> bottomComments = comments.subList(comments.size() - 2, comments.size());

      addComments(topComments, activity);

      // Number of hidden comments, since exactly COMMENT_LIMIT are shown; it is at least 1 here
      // because the size exceeds the limit.
      final int diff = comments.size() - COMMENT_LIMIT;
      final TextView additionalCount = (TextView) LayoutInflater.from(mContext).inflate(R.layout.checkin_comment_additional, null);


      final String text;
      // The singular text is used for exactly four comments; otherwise the plural text is
      // formatted with the count.
      if (diff == 1) {
        text = mContext.getString(R.string.more_comments_singular);
      } else {
        text = mContext.getString(R.string.more_comments_plural, diff);
      }
      additionalCount.setText(text);
      additionalCount.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
      mCommentsList.addView(additionalCount);
      // Tapping the link opens the full comment screen for this activity, passing its activity id
      // and group id.
      additionalCount.setOnClickListener(new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {

          Intent intent = CheckinCommentsFragmentActivity.createIntent(mContext, activity, activity.getActivityId(), activity.getActivityGroupId(), false, false, true);
          mContext.startActivity(intent);
        }
      });
      // Added after the link, so the last two comments appear below it.
      addComments(bottomComments, activity);

    } else {
      addComments(comments, activity);
    }
  }

  private void addComments(final List<CheckinComment> comments, final ActivityFeedItem activity) {
    for (CheckinComment comment : comments) {
      // Each row uses activity.getId() as the activity id in its username link.
      mCommentsList.addView(setInfo(comment, activity.getId()));
    }
  }

  private TextView setInfo(CheckinComment comment, String activityId) {
    final TextView commentLayout = (TextView) LayoutInflater.from(mContext).inflate(R.layout.checkin_comment_inline, null);
    final Spannable username = SpannableUtils.createSpannableUsernameString(mContext, comment.getUser().createFullUserNameString(), comment.getUser().getId(), activityId, mLinkTextColor);
    SpannableString commentText = new SpannableString(comment.getComments());

    int primaryColor = UIUtils.getPrimaryColor(mContext);
    // Each tag is applied to the result of the previous one, so spans from all tags accumulate; a
    // null tag list leaves the raw text.
    if (comment.getMetadataTags() != null) {
      for (final MetadataTag metadataTag : comment.getMetadataTags()) {
        commentText = new MetadataTagHelper(metadataTag).createMetadataTagSpannableString(
                mContext, commentText, primaryColor);
      }
    }
    final TextView comments = ((TextView) commentLayout.findViewById(R.id.checkin_comment));
    // Username and comment are joined by one space, and LinkMovementMethod on the next line makes
    // the spans tappable.
    comments.setText(TextUtils.concat(username, " ", commentText));
    comments.setMovementMethod(LinkMovementMethod.getInstance());

    return commentLayout;
  }
}
