package me.welretor.ui.image.swipeable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

/**
 * Activity that shows the swipeable image gallery.
 *
 */
public class SwipeableImageGalleryActivity extends TabFragmentActivity {

  protected static final String ARG_IMAGES = "args_images";
  protected static final String ARG_IMAGE_INDEX = "args_image_index";
  protected static final String ARG_IMAGE_GALLERY_TRACKER = "args_image_gallery_tracker";
  /**
   * Null means no tracking; every call on it is guarded.
   */
  private ImageGalleryTracker imageGalleryTracker = null;

  /**
   *  Creates a new intent for the {@link SwipeableImageGalleryActivity}.
   *
   *  Both {@param images} and {@param imageIndex} must be set.
   *
   * @param context the application context.
   * @param images the images (URLs) to show.
   * @param imageIndex the image index to show. Must be less than the size of images.
   * @param imageGalleryTracker an {@link ImageGalleryTracker} implementation that allows you
   *                            track events in the image gallery. This parameter is optional.
   * @return the {@link Intent} you can use to start the {@link SwipeableImageGalleryActivity}.
   */
  public static Intent createIntent(Context context, List<String> images, int imageIndex,
                                    @Nullable ImageGalleryTracker imageGalleryTracker) {
    Intent intent = new Intent(context, SwipeableImageGalleryActivity.class);
    // Copied into an ArrayList so the extra is Serializable whatever List type the caller passes.
    intent.putExtra(ARG_IMAGES, new ArrayList<>(images));
    intent.putExtra(ARG_IMAGE_INDEX, imageIndex);
    // Added only when present; onCreate checks hasExtra before reading it.
    if (imageGalleryTracker != null) {
      intent.putExtra(ARG_IMAGE_GALLERY_TRACKER, imageGalleryTracker);
    }
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    List<String> images = (List<String>) getIntent().getSerializableExtra(ARG_IMAGES);
    // A missing index falls back to the first image.
    int index = getIntent().getIntExtra(ARG_IMAGE_INDEX, 0);
    // Without images the screen shows an error and closes; the return skips fragment and action
    // bar setup.
    if (images == null) {
      Toast.makeText(this, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    if (getIntent().hasExtra(ARG_IMAGE_GALLERY_TRACKER)) {
      imageGalleryTracker = (ImageGalleryTracker) getIntent().getSerializableExtra(ARG_IMAGE_GALLERY_TRACKER);
    }
    // The tracker is still null here when the extra was absent.
    Fragment fragment = SwipeableImageGalleryFragment.createInstance(images, index, imageGalleryTracker);
    showFragment(fragment);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.overlay_background_color));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    // Up records a close, then finishes with a fade instead of the inherited handling.
    if (item.getItemId() == android.R.id.home) {
      if (imageGalleryTracker != null) {
        imageGalleryTracker.trackCloseAction();
      }
      closeActivityWithAnimation();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;

  }

  @Override
  protected int getLayoutToInflate() {
    return R.layout.swipeable_image_fragment_container;
  }

  /**
   * The transition is set right after finish so the fades replace the default exit animation.
   */
  private void closeActivityWithAnimation() {
    finish();
    overridePendingTransition(R.anim.fade_in, R.anim.gallery_fade_out);
  }
}
