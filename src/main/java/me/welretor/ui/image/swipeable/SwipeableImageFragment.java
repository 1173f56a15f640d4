/*
 * Shows one image inside a PhotoView, loaded from a URL passed in the fragment arguments.
 * newInstance packs the URL and a gallery-mode flag into arguments, onCreate reads them back, and
 * onCreateView inflates the layout, binds the view, applies the mode and starts the Picasso load.
 * In gallery mode the image is zoomable. Otherwise zoom is off and the externally supplied click
 * listener is attached, so setImageOnclickListener only takes effect if called before the view is
 * created.
 */
package me.welretor.ui.image.swipeable;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.ui.BaseFragment;

import org.apache.commons.lang3.StringUtils;

import uk.co.senab.photoview.PhotoView;

/**
 * A fragment that displays a single image.
 *
 */
public class SwipeableImageFragment extends BaseFragment {

  @InjectView(R.id.imageview_details)
  PhotoView mImageView;

  private static final String ARG_IS_GALLERY_MODE = "arg_gallery_mode";
  private static final String ARG_IMAGE_URL = "image_url";
  private View.OnClickListener mImageOnclickListener;
  private boolean mIsInGalleryMode;
  private String mImageUrl;

  public void setImageOnclickListener(View.OnClickListener imageOnclickListener) {
    mImageOnclickListener = imageOnclickListener;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadIntentArgs();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_image_details, container, false);
    // Must run before configureMode and the load, because mImageView stays null until this
    // binding.
    ButterKnife.inject(this, view);
    configureMode();

    // A blank or missing URL skips loading and leaves the view empty.
    if (StringUtils.isNotBlank(mImageUrl)) {
      // fit() sizes the decoded image to the view's measured bounds, and centerInside keeps the
      // whole image visible within them.
      Picasso.with(getActivity())
          .load(mImageUrl)
          .fit()
          .centerInside()
          .into(mImageView);
    }

    return view;
  }

  protected static SwipeableImageFragment newInstance(@NonNull String imageUrl, boolean isGalleryMode) {
    SwipeableImageFragment fragment = new SwipeableImageFragment();
    Bundle args = new Bundle();
    args.putString(ARG_IMAGE_URL, imageUrl);
    args.putBoolean(ARG_IS_GALLERY_MODE, isGalleryMode);
    fragment.setArguments(args);
    return fragment;
  }

  private void configureMode() {
    if (! mIsInGalleryMode) {
      // The listener may be null, in which case the image has no click handling.
      mImageView.setOnClickListener(mImageOnclickListener);
      mImageView.setZoomable(false);
    } else {
      mImageView.setZoomable(true);
    }

  }

  private void loadIntentArgs() {
    mImageUrl = getArguments().getString(ARG_IMAGE_URL);
    mIsInGalleryMode = getArguments().getBoolean(ARG_IS_GALLERY_MODE);
    // A blank URL only triggers a toast; the fragment still goes on to create its view.
    if (StringUtils.isBlank(mImageUrl)) {
      Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
    }
  }
}
