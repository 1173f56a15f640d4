/*
 * Vertical header for one check-in: a black linked username with an optional "at" target subtitle,
 * either a note or the first image, a timestamp, an optional like list and the source user's
 * avatar. The constructor inflates checkin_info_header and caches its child views. setInfo then
 * fills them and sets their visibility based on which parts of the feed item exist. The note and
 * image click listeners read mActivityFeedItem, so they act on the item from the latest setInfo
 * call.
 */
package me.welretor.views.activityfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.model.Image;
import me.welretor.model.LikeCheckIn;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.image.GalleryImageFragmentActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;
import me.welretor.util.MetadataTagListHelper;
import me.welretor.util.SpannableUtils;
import me.welretor.views.CircularPersonView;

public class CheckinInfoHeaderView extends LinearLayout {
  private Context mContext;
  private TextView mActivityItemTitleTextView;
  private TextView mActivityItemSubtitleView;
  private TextView mUserNoteTextView;
  private View mUserNoteTextViewDivider;
  private CircularPersonView mUserImage;
  private ImageView mImage;
  private TextView mDateText;
  private CheckinLikeList mLikeList;
  private User mUser;
  private View mCheckinNotesDivider;
  private String mViewTrackerConstant;

  private ActivityFeedItem mActivityFeedItem;
  protected int mLinkTextColor;

  public CheckinInfoHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mLinkTextColor = UIUtils.getPrimaryColor(mContext);
    setOrientation(VERTICAL);
    LayoutInflater.from(context).inflate(R.layout.checkin_info_header, this, true);
    mActivityItemTitleTextView = (TextView) findViewById(R.id.activity_info_user_name_txt);
    mActivityItemSubtitleView = (TextView) findViewById(R.id.activity_info_subtitle);
    mUserNoteTextView = (TextView) findViewById(R.id.activity_info_userNote);
    mUserNoteTextViewDivider = findViewById(R.id.activity_info_usernote_divider);
    mUserImage = (CircularPersonView) findViewById(R.id.activity_info_userImg);
    mImage = (ImageView) findViewById(R.id.activity_info_image);
    mDateText = (TextView) findViewById(R.id.activity_info_timestamp);
    mLikeList = (CheckinLikeList) findViewById(R.id.checkin_like_list);
    mCheckinNotesDivider = findViewById(R.id.checkin_notes_divider);
  }

  public void setInfo(final ActivityFeedItem activity, boolean isExpanded, String viewTrackerConstant) {
    mActivityFeedItem = activity;
    mUser = activity.getSource();
    mViewTrackerConstant = viewTrackerConstant;

    setactivityItemTitle(activity, mActivityItemTitleTextView, mActivityItemSubtitleView);
    final String note = activity.getNotes();
    // A note is shown only when the item has no images and the note is non-null; with any image,
    // the image takes its place and all note views are hidden.
    if ((activity.getImages() == null || activity.getImages().isEmpty()) && note != null) {
      mCheckinNotesDivider.setVisibility(View.VISIBLE);
      mUserNoteTextView.setVisibility(View.VISIBLE);
      // The divider below the note appears only if comments or likes follow it; otherwise it is
      // gone.
      if (((activity.getComments() != null && !activity.getComments().isEmpty())
              || (activity.getLikes() != null && !activity.getLikes().isEmpty()))) {
        mUserNoteTextViewDivider.setVisibility(View.VISIBLE);
      } else {
        mUserNoteTextViewDivider.setVisibility(View.GONE);
      }
      SpannableString str = new SpannableString(note);
      // Metadata tags, when present, are turned into colored spans inside the note text.
      if (activity.getMetadataTags() != null) {
        str = new MetadataTagListHelper(activity.getMetadataTags())
                .createMetadataTagListSpannableString(mContext, str,
                        UIUtils.getPrimaryColor(mContext));
      }
      mUserNoteTextView.setText(str);
      mUserNoteTextView.setMovementMethod(LinkMovementMethod.getInstance());
      mUserNoteTextView.setLinkTextColor(mLinkTextColor);
      // Tapping the note opens the comments screen for the current item, passing its activity id
      // and group id.
      mUserNoteTextView.setOnClickListener(new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mContext.startActivity(CheckinCommentsFragmentActivity.createIntent(mContext, mActivityFeedItem, mActivityFeedItem.getActivityId(), mActivityFeedItem.getActivityGroupId(), false));
        }
      });
    } else {
      mCheckinNotesDivider.setVisibility(View.GONE);
      mUserNoteTextView.setVisibility(View.GONE);
      mUserNoteTextViewDivider.setVisibility(View.GONE);
    }
    final List<Image> listImage = activity.getImages();
    // Only the first image is displayed, even when the list holds several.
    if (listImage != null && !listImage.isEmpty()) {
      mImage.setVisibility(View.VISIBLE);
      Image image = listImage.get(0);
      final String imageUrl = Utils.formatFullScaleImageSizeUrl(image.getUrl(), mContext);
      // The full-scale URL is written back into the Image object, so later readers of this item
      // see the formatted URL.
      image.setUrl(imageUrl);
      mImage.setOnClickListener(new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The gallery opens on this URL with the item, and a fast fade replaces the default
          // activity transition; the context must be an Activity for the cast that follows.
          final Intent intent = GalleryImageFragmentActivity.createIntent(CheckinInfoHeaderView.this.getContext(), imageUrl, mActivityFeedItem);
          getContext().startActivity(intent);
          ((Activity) getContext()).overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
        }
      });
      // An IllegalArgumentException from Picasso is logged, and the image stays unloaded instead
      // of failing the whole bind.
      try {
        Picasso.with(mContext).load(imageUrl).fit().centerInside().into(mImage);
      } catch (IllegalArgumentException ex) {
        DDLog.e("Image URL is null", ex);
      }
    } else {
      mImage.setVisibility(View.GONE);
    }

    mDateText.setText(DateUtils.getDisplayTimeForActivityFeed(activity.getCreated()));
    final List<LikeCheckIn> likes = activity.getLikes();

    // The like list is bound only when likes exist and is hidden otherwise.
    if (likes != null && !likes.isEmpty()) {
      mLikeList.setVisibility(View.VISIBLE);
      mLikeList.setInfo(activity, activity.getActivityId());
    } else {
      mLikeList.setVisibility(View.GONE);
      // When expanded with no likes, the note divider is hidden even if comments made it visible
      // above, and the image gets full width with zero margins.
      if (isExpanded) {
        mUserNoteTextViewDivider.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        mImage.setLayoutParams(lp);
      }
    }
    // The avatar always shows the source user, stored in mUser at the start of setInfo.
    mUserImage.setUserData(mUser, 1, mViewTrackerConstant);
  }

  /**
   * Sets the title to the source user's full name as a black link, and shows the subtitle only
   * when the item has a target.
   */
  private void setactivityItemTitle(final ActivityFeedItem activity, TextView usernameTextView, TextView subtitleTextView) {
    final SpannableString usernameSpan = SpannableUtils.createSpannableUsernameString(mContext, activity.getSource().createFullUserNameString(), activity.getSource().getId(), activity.getId(), Color.BLACK);
    usernameTextView.setText(usernameSpan);
    usernameTextView.setMovementMethod(LinkMovementMethod.getInstance());

    SpannableString targetSpan;
    if (activity.getTarget() != null) {
      // The subtitle text is built by SpannableUtils from the activity_feed_at_item string and the
      // target.
      targetSpan = SpannableUtils.createActivityFeedSpan(mContext, activity, R.string.activity_feed_at_item, activity.getTarget());
      subtitleTextView.setText(targetSpan);
      subtitleTextView.setVisibility(View.VISIBLE);
      subtitleTextView.setMovementMethod(LinkMovementMethod.getInstance());
    } else {
      subtitleTextView.setVisibility(View.GONE);
    }
  }
}
