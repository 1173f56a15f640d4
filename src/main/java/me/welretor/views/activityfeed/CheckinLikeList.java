/*
 * Builds one line of comma-separated, tappable user names from a check-in's likes and sets it on a
 * single text view inflated into this layout.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.model.LikeCheckIn;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SpannableUtils;

/**
 * The users who liked a check-in: their names, each opening the user's profile when tapped.
 */
public class CheckinLikeList extends LinearLayout {
  protected int mLinkTextColor;
  private Context mContext;
  private TextView mLikesText;

  public CheckinLikeList(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mLinkTextColor = UIUtils.getPrimaryColor(mContext);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    LayoutInflater.from(context).inflate(R.layout.checkin_like_list, this, true);
    mLikesText = (TextView) findViewById(R.id.checkin_like_list_text);
  }

  public void setInfo(ActivityFeedItem activity, String activityId) {
    SpannableStringBuilder text = new SpannableStringBuilder();
    List<LikeCheckIn> likes = activity.getLikes();
    if (likes != null) {
      for (LikeCheckIn like : likes) {
        // Likes without a user are skipped, so they add neither a name nor a separator.
        if (like.getUser() == null) {
          continue;
        }
        // For example, likers A and B give "A, B" followed by a space and the liked-this string.
        if (text.length() > 0) {
          text.append(", ");
        }
        text.append(SpannableUtils.createSpannableUsernameString(mContext, like.getUser(), activityId, mLinkTextColor));
      }
    }
    // The trailing phrase is added only when some name was written; with no named likers the text
    // is set empty.
    if (text.length() > 0) {
      text.append(' ').append(mContext.getString(R.string.checkin_like_list_liked_this));
    }
    mLikesText.setText(text);
    // LinkMovementMethod lets the clickable name spans react to taps; without it they show but do
    // nothing.
    mLikesText.setMovementMethod(LinkMovementMethod.getInstance());
  }
}
