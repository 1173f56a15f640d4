package me.welretor.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import me.welretor.R;

/**
 * Layout is a button that hides by an indeterminate progressbar. Used to perform an action and
 * await a response.
 */
public class ButtonProgressBarView extends FrameLayout {


  private ProgressBar mProgressBar;
  private ImageView mImageView;
  private boolean mClickable = true;

  /**
   * getLayoutResource is called from the constructor, before a subclass's fields are set, so an
   * override must return a constant. The layout must contain both ids looked up below.
   */
  public ButtonProgressBarView(Context context, AttributeSet attrSet) {
    super(context, attrSet);
    View view = LayoutInflater.from(context).inflate(getLayoutResource(), this, true);
    mImageView = (ImageView) view.findViewById(R.id.image_button_button_progess);
    mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_button_progress);

  }

  /**
   * A null listener leaves any earlier listener in place.
   */
  public void createImageViewButton(final int buttonResId, final OnClickListener listener) {
    mImageView.setImageResource(buttonResId);
    if (listener != null) {
      mImageView.setOnClickListener(listener);
    }
  }

  public void createImageViewButton(final Drawable drawable, final OnClickListener listener) {
    mImageView.setImageDrawable(drawable);
    if (listener != null) {
      mImageView.setOnClickListener(listener);
    }
  }

  /**
   * The int is used directly as an ARGB color, not resolved as a resource id.
   */
  public void setContainerBackground(final int colorId) {
    mImageView.setBackgroundDrawable(new ColorDrawable(colorId));
  }

  public void setContainerBackground(final Drawable drawable) {
    mImageView.setBackgroundDrawable(drawable);
  }

  /**
   * Call to show progress bar. This should be used when an action is performed and we must wait for
   * the result.
   */
  public void showProgress() {
    // The flag and the enabled state change together, so isClickable reports false while progress
    // shows.
    mClickable = false;
    setEnabled(false);
    mProgressBar.setVisibility(View.VISIBLE);
    mImageView.setVisibility(View.GONE);
  }

  /**
   * Call to show the button. The action has completed.
   */
  public void showButton() {
    mClickable = true;
    setEnabled(true);
    mProgressBar.setVisibility(View.GONE);
    mImageView.setVisibility(View.VISIBLE);
  }

  protected int getLayoutResource() {
    return R.layout.button_progressbar;
  }

  /**
   * Reports the local flag. setClickable below stores only that flag and never calls the
   * superclass.
   */
  @Override
  public boolean isClickable() {
    return mClickable;
  }

  @Override
  public void setClickable(final boolean isClickable) {
    this.mClickable = isClickable;
  }
}
