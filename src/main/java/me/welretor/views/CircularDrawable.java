/*
 * Paints a bitmap as an oval through a BitmapShader and can draw a white stroked outline over it.
 * The geometry is fixed in onBoundsChange, where both ovals are taken from the bitmap's own
 * rectangle and inset by half the border width. As a result the intrinsic size equals the bitmap
 * size, and the shader needs no matrix. The paint setters forward to the fill paint and request a
 * redraw.
 */
package me.welretor.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to an oval, with an optional white border, so it can be used in other
 * drawables and Imageviews.
 */
public class CircularDrawable extends Drawable {

  private final Bitmap mBitmap;
  private final RectF mBorderRect, mBitmapRect, mRectF;
  private final int mBitmapHeight, mBitmapWidth;
  private final Paint mPaint, mBorderPaint;
  private float mBorderWidth = 0f;

  public CircularDrawable(Bitmap bitmap, int borderWidth, int containerMinDimen) {
    mBitmap = bitmap;
    mRectF = new RectF();
    mBorderRect = new RectF();
    mBitmapWidth = mBitmap.getWidth();
    mBitmapHeight = mBitmap.getHeight();
    mBitmapRect = new RectF(0, 0, mBitmapWidth, mBitmapHeight);
    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setDither(true);
    // CLAMP would repeat edge pixels past the bitmap, but the inset oval stays inside it.
    BitmapShader bitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP,
        Shader.TileMode.CLAMP);
    mPaint.setShader(bitmapShader);
    mBorderPaint = new Paint();
    mBorderPaint.setStyle(Paint.Style.STROKE);
    mBorderPaint.setAntiAlias(true);
    mBorderPaint.setColor(Color.WHITE);
    int minDimen = Math.min(mBitmapHeight, mBitmapWidth);
    if (minDimen > 0) {
      // The minimum dimension is divided by itself, so the ratio is 1 and the stroke equals
      // borderWidth. A bitmap with a zero dimension leaves the border at 0, and draw then skips
      // the outline.
      final float scaledMinDimen = (float) Math.min(mBitmapHeight, mBitmapWidth) / minDimen;
      mBorderWidth = borderWidth * scaledMinDimen;
      mBorderPaint.setStrokeWidth(mBorderWidth);
    }


  }

  public void setAntiAlias(final boolean isAntiAlias) {
    mPaint.setAntiAlias(isAntiAlias);
    invalidateSelf();
  }


  @Override public void draw(final Canvas canvas) {
    canvas.drawOval(mRectF, mPaint);
    if (mBorderWidth > 0) {
      canvas.drawOval(mBorderRect, mBorderPaint);
    }
  }

  @Override public void setDither(final boolean dither) {
    mPaint.setDither(dither);
    invalidateSelf();
  }

  @Override public void setFilterBitmap(final boolean filter) {
    mPaint.setFilterBitmap(filter);
    invalidateSelf();
  }

  @Override public void setAlpha(final int alpha) {
    // Redraws only when the alpha actually changes.
    if (mPaint.getAlpha() != alpha) {
      mPaint.setAlpha(alpha);
      invalidateSelf();
    }
  }

  @Override public void setColorFilter(final ColorFilter cf) {
    // Unlike the other setters, this one requests no redraw, so the filter takes effect on the
    // next draw.
    mPaint.setColorFilter(cf);
  }

  @Override public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override protected void onBoundsChange(final Rect bounds) {
    super.onBoundsChange(bounds);
    // Example: a 100x100 bitmap with a 4 px border gives an oval from 2 to 98. The 4 px stroke is
    // centred on that line and covers 0 to 100, which is the whole bitmap.
    mBorderRect.set(mBitmapRect);
    mBorderRect.inset(mBorderWidth / 2, mBorderWidth / 2);
    mRectF.set(mBorderRect);

  }

  @Override public int getIntrinsicWidth() {
    return mBitmapWidth;
  }

  @Override public int getIntrinsicHeight() {
    return mBitmapHeight;
  }
}
