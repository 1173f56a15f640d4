package me.welretor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that is always as tall as it is wide (the post thumbnails of the notification list, the photos
 * of the photo feed and of a post, which the post's view sizes by its width only).
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height follows the measured width and ignores the height spec, so the width must be
        // set by the parent or layout.
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
}
