/*
 * Hosts a ViewPager over a list of image URLs, starting at a chosen index and showing "position of
 * total" in the action bar. createInstance copies the list, index and optional tracker into
 * arguments, and onCreate reads them back. onCreateView builds the pager adapter in gallery mode,
 * and onResume and onPause attach and detach the page listeners. mImageIndex is the shared state:
 * at first it holds the start index, then the page that was current at the last pause, so
 * returning to the screen restores that page.
 */
package me.welretor.ui.image.swipeable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.ui.BaseFragment;

/**
 * A fragment that shows a pager of swipeable images.
 *
 */
public class SwipeableImageGalleryFragment extends BaseFragment {

  private ViewPager mViewPager;
  private SwipeableImageGalleryPagerAdapter mAdapter;
  private List<String> mImagesToDisplay;
  private int mImageIndex;
  private ImageGalleryTracker imageGalleryTracker;

  public static Fragment createInstance(List<String> imagesToShow, int imageIndex,
                                        @Nullable ImageGalleryTracker imageGalleryTracker) {
    SwipeableImageGalleryFragment swipeableImageGalleryFragment = new SwipeableImageGalleryFragment();
    Bundle bundle = new Bundle();

    // Copied into an ArrayList because the Bundle needs a Serializable value and the caller's List
    // may not be one.
    bundle.putSerializable(SwipeableImageGalleryActivity.ARG_IMAGES, new ArrayList<>(imagesToShow));
    bundle.putInt(SwipeableImageGalleryActivity.ARG_IMAGE_INDEX, imageIndex);

    // The key is written only for a non-null tracker, and onCreate checks containsKey, so an
    // absent tracker leaves the field null.
    if (imageGalleryTracker != null) {
      bundle.putSerializable(SwipeableImageGalleryActivity.ARG_IMAGE_GALLERY_TRACKER, imageGalleryTracker);
    }
    swipeableImageGalleryFragment.setArguments(bundle);
    return swipeableImageGalleryFragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mImagesToDisplay = (ArrayList<String>) getArguments().getSerializable(SwipeableImageGalleryActivity.ARG_IMAGES);
    if (getArguments().containsKey(SwipeableImageGalleryActivity.ARG_IMAGE_GALLERY_TRACKER)) {
      imageGalleryTracker = (ImageGalleryTracker) getArguments().getSerializable(SwipeableImageGalleryActivity.ARG_IMAGE_GALLERY_TRACKER);
    }
    // A null or empty list shows a toast and asks the host activity to finish.
    if (mImagesToDisplay == null || mImagesToDisplay.isEmpty()) {
      Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
      getActivity().finish();
    }
    // Defaults to the first page when no index was stored.
    mImageIndex = getArguments().getInt(SwipeableImageGalleryActivity.ARG_IMAGE_INDEX, 0);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.swipeable_image_gallery, container, false);
    mViewPager = (ViewPager) view.findViewById(R.id.image_gallery_view_pager);
    // The child fragment manager nests the page fragments under this fragment, and true puts every
    // page in zoomable gallery mode.
    mAdapter = new SwipeableImageGalleryPagerAdapter(getChildFragmentManager(), mImagesToDisplay, true, imageGalleryTracker);
    mViewPager.setAdapter(mAdapter);
    if (imageGalleryTracker != null) {
      imageGalleryTracker.trackImageViewFromPager(0, true);
    }
    return view;
  }

  @Override public void onResume() {
    super.onResume();
    // Attached here and cleared in onPause, so page selections only update the title while the
    // fragment is resumed.
    mAdapter.setOnImagePageSelectedListener(new SwipeableImageGalleryPagerAdapter.OnImagePageSelectedListener() {
      @Override public void onImagePageSelected(int position) {
        setActionBarText(position);
      }
    });
    mViewPager.addOnPageChangeListener(mAdapter);
    // setCurrentItem fires onPageSelected only when the page actually changes, so the title is
    // also set explicitly on the next line.
    mViewPager.setCurrentItem(mImageIndex);
    setActionBarText(mImageIndex);
  }

  @Override public void onPause() {
    super.onPause();
    // Saved before the listeners are detached so the next onResume returns to this page.
    mImageIndex = mViewPager.getCurrentItem();
    mAdapter.removeImagePageChangeListener();
    mViewPager.removeOnPageChangeListener(mAdapter);
  }

  private void setActionBarText(int position) {
    // For position 2 in a list of 5, this passes 3 and 5 to the n_of_n string.
    setActionBarTitle(getString(R.string.n_of_n,position + 1, mImagesToDisplay.size()));
  }
}
