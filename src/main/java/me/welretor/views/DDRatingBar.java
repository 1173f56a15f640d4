/*
 * Draws five star paths in onDraw, filling the first mRating of them, and turns a lifted finger
 * into a rating through ratingAt. setRating clamps every value it stores, and the touch path calls
 * it before it records a metric (only once setTrackerData was called) and tells the listener.
 * Whether touches are taken is decided on each event by isRatable, so a listener or tracker data
 * can still be set after the view is shown.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.util.UIUtils;

/**
 * A row of five stars showing a whole-number rating (0 to 5), drawn in the event's primary colour.
 * It takes touches only once its owner listens for changes or hands it tracking data; otherwise it
 * only shows a rating (the average rating of an item, the rating of a review).
 */
public class DDRatingBar extends View {

    public static final int MAX_RATING = 5;
    private static final int STAR_SIZE_DP = 32;
    private static final int STAR_SPACING_DP = 4;

    public interface OnRatingChangeListener {
        void onRatingChanged(int rating);
    }

    private final Paint mFilledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    private int mRating;
    private int mStarSize;
    private int mStarSpacing;
    private OnRatingChangeListener mOnRatingChangeListener;

    /**
     * Set only by setTrackerData; it makes the bar ratable even with no listener, and it lets
     * trackRating send its metric.
     */
    private boolean mHasTrackerData;
    private String mViewTrackerConstant;
    private String mItemId;
    private String mListId;
    private String mComments;

    public DDRatingBar(Context context) {
        this(context, null);
    }

    public DDRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStarSpacing = UIUtils.convertDPtoPX(STAR_SPACING_DP, context);
        mStarSize = UIUtils.convertDPtoPX(STAR_SIZE_DP, context);
        mFilledPaint.setStyle(Paint.Style.FILL);
        // Inside the layout editor the filled colour is read from a colour resource instead of
        // from UIUtils.getPrimaryColor.
        mFilledPaint.setColor(isInEditMode() ? getResources().getColor(R.color.action_bar_background)
                : UIUtils.getPrimaryColor(context));
        mEmptyPaint.setStyle(Paint.Style.FILL);
        mEmptyPaint.setColor(getResources().getColor(R.color.feed_target_background_border));
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        // Clamped to 0..MAX_RATING, so 7 becomes 5 and -2 becomes 0.
        mRating = Math.max(0, Math.min(MAX_RATING, rating));
        invalidate();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        mOnRatingChangeListener = onRatingChangeListener;
    }

    /**
     * Data sent with the metric tracked when the user picks a rating.
     */
    public void setTrackerData(String viewTrackerConstant, String itemId, String listId, String comments) {
        mHasTrackerData = true;
        mViewTrackerConstant = viewTrackerConstant;
        mItemId = itemId;
        mListId = listId;
        mComments = comments;
    }

    private boolean isRatable() {
        return isEnabled() && (mOnRatingChangeListener != null || mHasTrackerData);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five stars and four gaps: with 32 dp stars and 4 dp gaps that is 176 dp plus horizontal
        // padding, which resolveSize may reduce to fit the parent's spec.
        int starsWidth = MAX_RATING * mStarSize + (MAX_RATING - 1) * mStarSpacing
                + getPaddingLeft() + getPaddingRight();
        int width = resolveSize(starsWidth, widthMeasureSpec);
        int height = resolveSize(mStarSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = getDrawnStarSize();
        // Centres the stars vertically in the space left between the top and bottom padding.
        float top = getPaddingTop() + (available - size) / 2f;
        for (int i = 0; i < MAX_RATING; i++) {
            float left = getPaddingLeft() + i * (size + mStarSpacing);
            buildStar(left, top, size);
            // Stars whose index is below the rating are filled, so a rating of 3 fills the first
            // three.
            canvas.drawPath(mStarPath, i < mRating ? mFilledPaint : mEmptyPaint);
        }
    }

    // Stars shrink to fit a view lower than their default size
    private int getDrawnStarSize() {
        return Math.min(mStarSize, Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    private void buildStar(float left, float top, float size) {
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        // Ten points alternate between the outer radius and an inner one 40% of it, 36 degrees
        // apart, starting straight up at minus 90 degrees.
        float outer = size / 2f;
        float inner = outer * 0.4f;
        mStarPath.reset();
        for (int point = 0; point < 10; point++) {
            double angle = Math.PI / 5 * point - Math.PI / 2;
            float radius = point % 2 == 0 ? outer : inner;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (point == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isRatable()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            // Down and move are consumed so that the matching up event reaches this view; the
            // rating is picked only on up.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                int picked = ratingAt(event.getX());
                // Lifting on the current rating changes nothing: there is no redraw, no metric and
                // no listener call.
                if (picked != mRating) {
                    setRating(picked);
                    trackRating(picked);
                    if (mOnRatingChangeListener != null) {
                        mOnRatingChangeListener.onRatingChanged(picked);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int ratingAt(float x) {
        float step = getDrawnStarSize() + mStarSpacing;
        // Each star owns its width plus one gap: with 32 px stars, 4 px gaps and no padding, x =
        // 50 gives 50 / 36 = 1.38, truncated to 1, plus one, so star 2.
        int star = (int) ((x - getPaddingLeft()) / step) + 1;
        // Touches left of the first star give 1 and touches past the last give 5, so a touch can
        // never set 0.
        return Math.max(1, Math.min(MAX_RATING, star));
    }

    private void trackRating(int rating) {
        if (!mHasTrackerData) {
            return;
        }
        // Sends the item, the list, the picked rating and the view name, with HasComments true
        // only when the comments are non-null and not blank.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("ratingButton")
                .addMetadata("ItemId", mItemId)
                .addMetadata("ListId", mListId)
                .addMetadata("Rating", rating)
                .addMetadata("HasComments", mComments != null && !mComments.trim().isEmpty())
                .addMetadata("View", mViewTrackerConstant)
                .track();
    }
}
