/*
 * Wraps a Button and a progress view inside a FrameLayout, and the frame's background gives the
 * button its color. Most setters forward to the inner button. showProgress and hideProgress swap
 * the two children's visibility, so the button cannot be tapped while the progress view shows. At
 * setup, any padding set on the frame is moved onto the button, so the color fills the whole frame
 * while the text stays inset.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;
import me.grantland.widget.AutofitHelper;

public class ColoredButton extends FrameLayout {

  /**
   * In dp, and converted to pixels when used.
   */
  private static final int DRAWABLE_PADDING = 8;
  public static final String SANS_SERIF_LIGHT = "sans-serif-light";
  private Button mButton;
  private View mProgress;
  private Context mContext;


  public ColoredButton(Context context) {
    this(context, null);
  }

  public ColoredButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup(context);
  }

  public void setMaxLines(final int maxLines) {
    mButton.setMaxLines(maxLines);
    // Text beyond the line limit ends with an ellipsis instead of being cut off.
    mButton.setEllipsize(TextUtils.TruncateAt.END);
  }

  public void setTypeFace(final Typeface typeface) {
    mButton.setTypeface(typeface);
  }

  public void setData(final String buttonText, final int buttonColor, final OnClickListener listener) {
    // The listener goes on the inner button, which receives the touches, and not on the frame.
    mButton.setOnClickListener(listener);
    mButton.setText(buttonText);
    setBackgroundColor(buttonColor);
  }

  public void setData(final String buttonText, final Drawable background, final OnClickListener listener) {
    mButton.setOnClickListener(listener);
    mButton.setText(buttonText);
    setBackgroundDrawable(background);
  }

  public void setFontFamily(final String fontFamily) {
    mButton.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
  }

  public void setTextSize(final float textSize) {
    mButton.setTextSize(textSize);
  }

  public void setTextAllCaps(final boolean isAllCaps) {
    mButton.setAllCaps(isAllCaps);
  }

  public void setDrawableLeft(@DrawableRes int drawableId) {
    Drawable d = getResources().getDrawable(drawableId);
    mButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    mButton.setCompoundDrawablePadding(UIUtils.convertDPtoPX(DRAWABLE_PADDING, mContext));

  }

  public void showProgress() {
    mProgress.setVisibility(View.VISIBLE);
    mButton.setVisibility(View.GONE);
  }

  public void hideProgress() {
    mProgress.setVisibility(View.GONE);
    mButton.setVisibility(View.VISIBLE);
  }

  public void setText(final String text) {
    mButton.setText(text);
  }

  public void setText(final @StringRes int text) {
    mButton.setText(text);
  }

  public void setAllCaps(final boolean isAllCaps) {
    mButton.setAllCaps(isAllCaps);
  }


  public void enableAutofit() {
    if (Utils.isLollipopOrHigher()) {
      // The stored text is upper-cased on Lollipop or higher before autofit is attached. Text set
      // afterwards is not upper-cased.
      mButton.setText(mButton.getText().toString().toUpperCase());
    }
    mButton.setSingleLine();
    AutofitHelper.create(mButton);
  }

  public void setButtonGravity(int gravity) {
    mButton.setGravity(gravity);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Passed down because the inner button is the view that handles clicks and shows the disabled
    // state.
    mButton.setEnabled(enabled);
  }

  private void setup(Context context) {
    mContext = context;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.v3_button, this);
    mButton = (Button) findViewById(R.id.v3_button);
    mProgress = findViewById(R.id.v3_button_progress);
    // Sets the default color, which setData can replace with a color or a drawable.
    setBackgroundColor(context.getResources().getColor(R.color.v3_button_color));
    transferPadding();
  }

  private void transferPadding() {
    // Padding read from the layout attributes moves to the button, and the frame's own padding is
    // set to 0.
    mButton.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    setPadding(0, 0, 0, 0);
  }

}
