/*
 * Shows a person as a circle. The circle is either a downloaded photo drawn with CircularDrawable
 * or the person's initials on a round background. Callers supply data through setUserData,
 * setGenericData, setTopicChannelUserData or setDataSpecificString, and each of these funnels into
 * updateViews, which picks image or text and rewires the click handling. A Picasso Target field
 * receives the bitmap asynchronously. Failed URLs go into a static list shared by every instance,
 * and those URLs then always fall back to initials. For a speaker or an attendee with a user id, a
 * click opens a details or profile screen and records metrics.
 */
package me.welretor.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.DDLog;
import me.grantland.widget.AutofitHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * A circular imageview for our person and speaker objects.
 */
public class CircularPersonView extends FrameLayout {

  public static final int TYPE_UNKNOWN = 0;
  public static final int TYPE_ATTENDEE = 1;
  public static final int TYPE_SPEAKER = 2;
  public static final int TYPE_GENERIC = 3;

  private static final int BORDER_WIDTH_DEFAULT = 0;

  /**
   * Static, so a URL that fails in one view is skipped by all views from then on.
   */
  private static List<String> mErrorUrls = new ArrayList<>();
  @InjectView(R.id.circular_person_view_initials) TextView mText;
  @InjectView(R.id.circular_person_view_image) ImageView mImage;
  private int mBorderWidth;
  private boolean mShouldResize;
  /**
   * Held in a field because Picasso keeps only a weak reference to targets. The same object also
   * serves as the key for cancelRequest.
   */
  private Target mTarget = new Target() {
    @Override
    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
      mText.setVisibility(View.GONE);
      mImage.setVisibility(View.VISIBLE);
      // If no size was given through setContainerMinDimen, the inflated root's current size is
      // used instead.
      if (mContainerMinDimen == 0) {
        mContainerMinDimen = Math.min(mRootView.getHeight(), mRootView.getWidth());
      }

      mImage.setImageDrawable(new CircularDrawable(bitmap, mBorderWidth, mContainerMinDimen));
      invalidate();
    }

    @Override
    public void onBitmapFailed(final Drawable drawable) {
      DDLog.e("Failed to download image " + mImageUrl);
      mErrorUrls.add(mImageUrl);
    }

    @Override
    public void onPrepareLoad(final Drawable drawable) {
    }
  };
  private String mImageUrl;
  private String mInitials = "";
  private String mUserId;
  private boolean mShouldHandleClicks = true;
  /**
   * Holds one of the TYPE_ constants, and handleClick switches on it.
   */
  private int mUserType = 0;
  private int mContainerMinDimen = 0;
  private int mInitialsColor;
  private float mInitialsTextSize;
  private View.OnClickListener mPreClickListener;
  private View mRootView;
  private String mTrackerViewSet;
  private String mTrackerType;
  private MetricBuilder mMetricBuilder;
  private int mMinimumProfilePicDimension;

  public CircularPersonView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(context, attrs);
    setup();
  }

  public CircularPersonView(final Context context) {
    this(context, null, 0);
  }

  public CircularPersonView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void setMinimumProfilePicDimension(final int minimumProfilepicDimension) {
    mMinimumProfilePicDimension = minimumProfilepicDimension;
  }

  public void setBorderWidth(final int borderWidth) {
    mBorderWidth = borderWidth;
    invalidate();
  }

  public void setup() {
    mRootView = LayoutInflater.from(getContext()).inflate(R.layout.circular_person_view, this, true);
    ButterKnife.inject(this);

    updateViews();
  }

  public void updateTextCircleBackgroundColor(final int color) {
    // mutate gives this view its own copy of the background, so recoloring it does not change
    // other views that share the drawable resource.
    final GradientDrawable background = (GradientDrawable) mText.getBackground().mutate();
    background.setColor(color);
    mText.setBackgroundDrawable(background);
    invalidate();
  }

  public void updateTextColor(final int color) {
    mInitialsColor = color;
    mText.setTextColor(color);
    invalidate();
  }

  public void updateTextSize(final float size) {
    mInitialsTextSize = size;
    mText.setTextSize(mInitialsTextSize);
    invalidate();
    // Re-runs the image-or-text choice, which reapplies the stored size in showText.
    updateViews();
  }

  /**
   * Sets the minimum container dimension so the view need not be measured when the image loads.
   */
  public void setContainerMinDimen(final int containerMinDimen) {
    mContainerMinDimen = containerMinDimen;
  }

  /**
   * Call this to set the data. Once set the data will be updated appropriately.
   */
  public void setUserData(@Nullable final User user, @userType final int userType, @Nullable final String
      trackerViewSet) {
    // A null user is ignored, so the previous data and listener stay in place.
    if (user != null) {
      mInitials = user.getInitials();
      mImageUrl = user.getImageUrl();
      mUserType = userType;
      mTrackerViewSet = trackerViewSet;
      // A blank id is stored as null, and updateViews then installs no profile click handler.
      if (StringUtils.isNotBlank(user.getUserId())) {
        mUserId = user.getUserId();
      } else {
        mUserId = null;
      }

      updateViews();
    }
  }

  /**
   * Pass in generic data. The initials are parsed from the given name.
   */
  public void setGenericData(@Nullable final String imageUrl, @Nullable final String name) {
    mImageUrl = imageUrl;
    // Initials are derived from the name, while the topic-channel variant below shows the given
    // text as it is.
    mInitials = Utils.parseInitials(name);
    mUserType = TYPE_GENERIC;
    updateViews();
  }

  /**
   * Sets the topic channel image and the text shown when there is no image.
   */
  public void setTopicChannelUserData(@Nullable final String imageUrl, @Nullable final String name) {
    mImageUrl = imageUrl;
    mInitials = name;
    mUserType = TYPE_GENERIC;
    updateViews();
  }

  /**
   * Used when we want to set a string with values.
   */
  public void setDataSpecificString(@Nullable final String displayString) {
    mInitials = displayString;
    updateViews();
  }

  /**
   * This is used to track when a click occurs on the image.
   */
  public void setCustomMetric(final MetricBuilder metricBuilder) {
    mMetricBuilder = metricBuilder;
  }

  public void setTrackerViewSet(final String trackerViewSet) {
    mTrackerViewSet = trackerViewSet;
  }

  public void setTrackerType(final String trackerType) {
    mTrackerType = trackerType;
  }

  /**
   * Should the view handle clicks?
   */
  public void shouldHandleClicks(final boolean shouldHandleClicks) {
    mShouldHandleClicks = shouldHandleClicks;
  }

  /**
   * This will be called before we call to click listener. Set this if you are still wanting the
   * behavior of having a clicking circle but also want another click event
   */
  public void setOnPreClickListener(final View.OnClickListener clickListener) {
    mPreClickListener = clickListener;
  }

  @Override
  public void setOnClickListener(final View.OnClickListener clickListener) {
    super.setOnClickListener(clickListener);
    // An external listener turns off the built-in handling. updateViews then leaves this listener
    // in place instead of replacing or clearing it.
    mShouldHandleClicks = false;
  }

  private void initAttributes(final Context context, final AttributeSet attrs) {
    final TypedArray attr = getTypedArray(context, attrs, R.styleable.CircularPersonView);
    if (attr != null) {
      try {
        // Attributes are read by index in the styleable's order: border width, initials text size,
        // resize flag and initials color. recycle in the finally block returns the TypedArray even
        // if a read throws.
        mBorderWidth = attr.getDimensionPixelSize(0, BORDER_WIDTH_DEFAULT);
        mShouldResize = attr.getBoolean(2, true);
        mInitialsTextSize = attr.getDimension(1, 0f);
        mInitialsColor = attr.getColor(3, getResources().getColor(R.color.initials_text_color));
      } finally {
        attr.recycle();
      }
    }
  }

  protected TypedArray getTypedArray(final Context context, final AttributeSet attributeSet, final int[] attr) {
    return context.obtainStyledAttributes(attributeSet, attr, 0, 0);
  }

  /**
   * Updates ui and rebuilds view.
   */
  private void updateViews() {
    // A photo is shown only when the URL is non-blank, is not a no-face image and has not failed
    // before. Otherwise any pending load for mTarget is cancelled so that a late bitmap cannot
    // replace the initials.
    if (StringUtils.isNotBlank(mImageUrl) && !Utils.isUrlNoFaceImage(mImageUrl) && !mErrorUrls.contains
        (mImageUrl)) {
      showImage();
    } else {
      Picasso.with(getContext()).cancelRequest(mTarget);
      showText();
    }

    if (StringUtils.isNotBlank(mUserId) && mShouldHandleClicks) {
      // The listener rechecks mShouldHandleClicks when the click happens, because the flag can
      // change after the listener is installed. The pre-click listener runs either way.
      super.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          if (mPreClickListener != null) {
            mPreClickListener.onClick(v);
          }
          if (mShouldHandleClicks) {
            trackCustomMetric();
            handleClick();
          }
        }
      });

    } else if (mShouldHandleClicks) {
      super.setOnClickListener(null);
    }
  }

  private void handleClick() {
    Intent profileIntent = null;
    // Only speakers and attendees open a screen, and only attendee taps record the profile metric.
    // The unknown and generic types do nothing.
    switch (mUserType) {
      case TYPE_SPEAKER:
        profileIntent = ItemDetailsFragmentActivity.createItemDetailsIntent(mUserId, getContext());
        break;
      case TYPE_ATTENDEE:
        trackProfileViewTap();
        profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(mUserId, getContext());
        break;
      default:
        break;
    }
    if (profileIntent != null) {
      getContext().startActivity(profileIntent);
    }
  }

  private void showText() {
    mImage.setVisibility(View.GONE);
    mText.setVisibility(View.VISIBLE);
    mText.setText(mInitials);
    mText.setTextColor(mInitialsColor);
    // A size of 0, which is the attribute default, keeps the layout's text size.
    if (mInitialsTextSize > 0f) {
      mText.setTextSize(mInitialsTextSize);
    }
    AutofitHelper.create(mText);
    // The initials background must be a GradientDrawable for the cast to succeed. Its outline uses
    // the same width as the photo border.
    final GradientDrawable drawable = (GradientDrawable) mText.getBackground();
    drawable.setStroke(mBorderWidth, Color.WHITE);
    invalidate();
  }

  private void showImage() {
    // show the initials until the image has loaded
    showText();
    // The URL is rewritten in place, so mImageUrl keeps the full-scale form for later calls.
    if (!mShouldResize) {
      // not resized, so load the full scale image
      mImageUrl = Utils.formatFullScaleImageSizeUrl(mImageUrl, getContext());
    }
    if (!StringUtils.isBlank(mImageUrl)) {
      final RequestCreator requestCreator = Picasso.with(getContext()).load(mImageUrl);
      if (mShouldResize) {
        // Resized loads are cropped to a square of generic_list_image_width on each side.
        // Unresized loads are squared by CropSquareTransformation instead.
        requestCreator.resizeDimen(R.dimen.generic_list_image_width, R.dimen.generic_list_image_width)
            .centerCrop();
      } else {
        requestCreator.transform(new CropSquareTransformation());
      }
      requestCreator.into(mTarget);
    }

  }

  private void trackCustomMetric() {
    if (mMetricBuilder != null) {
      mMetricBuilder.track();
    }
  }


  private void trackProfileViewTap() {
    // Records an action metric with the view set and the user id, and adds the type when one is
    // set.
    final MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("action").setIdentifier("profileButton")
        .addMetadata("View", mTrackerViewSet).addMetadata("UserId", mUserId);
    if (mTrackerType != null) {
      metricBuilder.addMetadata("Type", mTrackerType);
    }

    metricBuilder.track();
  }

  public @interface userType {
  }

  public class CropSquareTransformation implements Transformation {
    @Override public Bitmap transform(Bitmap source) {
      // Crops the centred square. For example, a 200x300 source gives size 200 with x 0 and y 50,
      // which keeps rows 50 to 249. When the shorter side is below mMinimumProfilePicDimension,
      // the whole source is scaled to a square of that dimension instead. With the dimension at
      // its default of 0, the crop branch is always taken.
      int size = Math.min(source.getWidth(), source.getHeight());

      int x = (source.getWidth() - size) / 2;
      int y = (source.getHeight() - size) / 2;

      Bitmap result;
      if (size >= mMinimumProfilePicDimension) {
        result = Bitmap.createBitmap(source, x, y, size, size);
      } else {
        result = Bitmap.createScaledBitmap(source, mMinimumProfilePicDimension, mMinimumProfilePicDimension, true);
      }
      // Picasso expects the source to be recycled whenever a different bitmap is returned.
      if (result != source) {
        source.recycle();
      }
      return result;
    }

    @Override public String key() {
      // Picasso uses this key as part of its cache key for the transformed image.
      return "square()";
    }
  }

}
