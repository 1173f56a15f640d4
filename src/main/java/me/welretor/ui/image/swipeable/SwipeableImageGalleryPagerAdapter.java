/*
 * Supplies one SwipeableImageFragment per URL to a ViewPager and also serves as the pager's
 * page-change listener. FragmentStatePagerAdapter creates pages on demand through getItem and may
 * drop and rebuild them, so each page is built only from its URL and the mode flag. On each page
 * selection it reports first to the optional tracker and then to the optional selection listener,
 * which the owning fragment attaches and clears around resume and pause.
 */
package me.welretor.ui.image.swipeable;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Fragment pager adapter for {@link SwipeableImageGalleryFragment}.
 *
 */
public class SwipeableImageGalleryPagerAdapter extends FragmentStatePagerAdapter
    implements ViewPager.OnPageChangeListener {

  protected final List<String> mImages;
  @Nullable private OnImagePageSelectedListener mOnImagePageSelectedListener;
  @Nullable private ImageGalleryTracker mImageGalleryTracker;
  private boolean mIsGalleryMode;

  public SwipeableImageGalleryPagerAdapter(FragmentManager fm, List<String> images,
                                           boolean isGalleryMode,
                                           @Nullable ImageGalleryTracker imageGalleryTracker) {
    super(fm);
    // The list is kept by reference, so getCount and getItem see the caller's list.
    mImages = images;
    mIsGalleryMode = isGalleryMode;
    mImageGalleryTracker = imageGalleryTracker;
  }

  public void setOnImagePageSelectedListener(@Nullable OnImagePageSelectedListener onImagePageSelectedListener) {
    mOnImagePageSelectedListener = onImagePageSelectedListener;
  }

  public void removeImagePageChangeListener() {
    mOnImagePageSelectedListener = null;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // no-op
  }

  /**
   * The tracker is told first, then the title listener, each only if set.
   */
  @Override public void onPageSelected(int position) {
    if (mImageGalleryTracker != null) {
      mImageGalleryTracker.trackImageViewFromPager(position, mIsGalleryMode);
    }
    if (mOnImagePageSelectedListener != null) {
      mOnImagePageSelectedListener.onImagePageSelected(position);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // no-op
  }

  @Override public Fragment getItem(int position) {
    // Builds a fresh page each time the pager asks for one; nothing is cached here.
    return SwipeableImageFragment.newInstance(mImages.get(position), mIsGalleryMode);
  }

  @Override public int getCount() {
    // A null list yields zero pages instead of failing.
    return mImages != null ? mImages.size() : 0;
  }

  public interface OnImagePageSelectedListener {
    void onImagePageSelected(int position);
  }
}
