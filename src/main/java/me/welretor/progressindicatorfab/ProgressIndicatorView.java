package me.welretor.progressindicatorfab;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Draws a progress arc on a square ring, mapping progress 0..100 to 0..360 degrees. It also draws
 * a looping dot once progress reaches the threshold.
 */
public class ProgressIndicatorView extends View {

    private static final int INDICATOR_COLOR = Color.WHITE;
    /**
     * 25 progress units equal 90 degrees, so this shifts the dot's range back by a quarter turn.
     */
    private static final int START_CORRECTION = 25;
    private static final int MAX_PROGRESS = 100;

    public static final int START_ANIMATION_DURATION = 4000;
    /**
     * Ring width as a fraction of the radius. For example, radius 50 gives a 7 px ring.
     */
    public static final float INDICATOR_WIDTH = .14f;

    private float mProgress;
    private float mActualProgress;
    private int mViewRadius;
    private int mSize;
    private int mThreshold;
    private float mFrom;
    private float mStartAngle;

    private RectF mIndicatorBounds;

    private Paint mIndicatorPaint;
    private Paint mDotPaint;

    private ProgressAnimationListener mProgressAnimationListener;

    private ValueAnimator mProgressAnimator;
    private ValueAnimator mDotAnimator;
    private ValueAnimator mRotationAnimator;


    public ProgressIndicatorView(Context context) {
        this(context, null);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * A callback interface that is triggered once the Progress Indicator Animation
     * completes
     */
    public interface ProgressAnimationListener {
        void onProgressAnimationComplete();
    }

    /**
     * Sets the callback listener for when the Progress Indicator Animation completes
     *
     * @param progressAnimationListener The callback to execute when the progress animation completes
     */
    public void setProgressAnimationCompleteListener(ProgressAnimationListener progressAnimationListener) {
        mProgressAnimationListener = progressAnimationListener;
    }

    /**
     * Kicks off the rotation animation without specifying a progress limit
     */
    public void startAnimation() {
        stopAnimation();
        mStartAngle = 90;
        mRotationAnimator = createStartAnimator();
        mRotationAnimator.start();
        // The ring restarts from empty and grows over 500 ms to the last value passed to
        // setProgress.
        mActualProgress = 0;
        mProgressAnimator = createProgressAnimator(mActualProgress, mProgress);
        mProgressAnimator.start();
    }

    /**
     * Stops any animation that is running
     */
    public void stopAnimation() {
        // Cancelling leaves mActualProgress and mFrom as they were, so the redraw keeps the last
        // frame.
        if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
            mProgressAnimator.cancel();
        }

        if (mRotationAnimator != null && mRotationAnimator.isRunning()) {
            mRotationAnimator.cancel();
        }

        if (mDotAnimator != null && mDotAnimator.isRunning()) {
            mDotAnimator.cancel();
        }
        invalidate();
    }

    /**
     * Updates the progress ring to display a different percent complete
     * @param currentProgress Progress to display [0, Integer.MAX]
     */
    public void setProgress(float currentProgress) {
        mProgress = currentProgress;

        // The new animation starts from mActualProgress, the value currently drawn, so cutting the
        // old one short does not make the ring jump.
        if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
            mProgressAnimator.cancel();
        }

        // Each call within [threshold, 100] restarts the dot from the new progress. mThreshold is
        // 0 until setDotAnimationThreshold is called.
        if (currentProgress >= mThreshold && currentProgress <= MAX_PROGRESS) {
            if (mDotAnimator != null && mDotAnimator.isRunning()) {
                mDotAnimator.cancel();
            }
            mDotAnimator = createStartDotAnimator(currentProgress);
            mDotAnimator.start();
        }

        // At 100 or more, the dot started just above is stopped again.
        if (currentProgress >= MAX_PROGRESS) {
            if (mDotAnimator != null && mDotAnimator.isRunning()) {
                mDotAnimator.cancel();
            }
        }

        // Values above 100 are animated too, but the update listener stops everything at the first
        // frame at or past 100.
        mProgressAnimator = createProgressAnimator(mActualProgress, currentProgress);
        mProgressAnimator.start();

        invalidate();
    }

    /**
     * Resizes and repositions the loading ring once the view has been measured.
     *
     * @param w New View width after measuring
     * @param h New View height after measuring
     * @param oldw Old view Width
     * @param oldh Old view Height
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fitted to the shorter side. For example, 120 x 80 gives size 80 and radius 40.
        mSize = Math.min(w, h);
        mViewRadius = mSize / 2;
        setRingWidth();
    }

    /**
     * Draws the progress arc from the current start angle and, once the threshold
     * is reached, the loading dot.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float progressAngle = (mActualProgress / MAX_PROGRESS) * 360;
        float fromAngle = (mFrom / MAX_PROGRESS) * 360;
        // mStartAngle is in canvas degrees, where 0 points right and angles run clockwise.
        canvas.drawArc(mIndicatorBounds, mStartAngle, progressAngle, false, mIndicatorPaint);

        /**
         * Only draw the dot when its angle is non-zero and below 270 and the progress has reached the threshold
         */
        if (fromAngle != 0 && mActualProgress >= mThreshold && fromAngle < 270) {
            // A 0.5 degree sweep with a round cap draws the dot
            canvas.drawArc(mIndicatorBounds, fromAngle, .5f, false, mDotPaint);
        }
    }

    /**
     * Prevents the Animations from running when the view is no longer active.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The dot animator repeats forever, so it must be cancelled here or it keeps invalidating
        // a detached view.
        stopAnimation();
        clearAnimation();
    }

    protected void setBrandColor(int brandColor){
        mDotPaint.setColor(brandColor);
        mIndicatorPaint.setColor(brandColor);
    }

    protected void setDotAnimationThreshold(int progressThreshold){
        mThreshold = progressThreshold;
    }

    private void setRingWidth() {
        // Bounds are inset by the full ring width, and the stroke is centred on the path. With
        // size 100 and ring 7, the path spans 7..93.
        int ringWidth = Math.round(mViewRadius * INDICATOR_WIDTH);

        mIndicatorPaint.setStrokeWidth(ringWidth);
        // The dot is two thirds as thick as the ring. For example, a 7 px ring gives a 4.62 px
        // dot.
        mDotPaint.setStrokeWidth((float)(ringWidth * .66));
        mIndicatorBounds = new RectF(ringWidth, ringWidth, mSize - ringWidth, mSize - ringWidth);
    }

    private void init() {
        //Draw the indicator arc
        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setColor(INDICATOR_COLOR);
        mIndicatorPaint.setStyle(Paint.Style.STROKE);
        // BUTT ends the arc exactly at the progress angle. The dot relies on its ROUND cap
        // instead.
        mIndicatorPaint.setStrokeCap(Paint.Cap.BUTT);

        //Draw the dot animation
        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setColor(0xFF888888);
        mDotPaint.setStyle(Paint.Style.STROKE);
        mDotPaint.setStrokeCap(Paint.Cap.ROUND);

    }

    /**
     * Draws the progress bar at the actual progress set
     * @param to The starting progress point of the progress bar
     * @param from The ending progress point of the progress bar
     * @return The ValueAnimator to run
     */
    private ValueAnimator createProgressAnimator(float to, float from) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(to, from);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mActualProgress = (float)animation.getAnimatedValue();
                // On reaching 100, every animator stops and the listener is called once, then
                // dropped. Completion is reported only once per listener set.
                if (mActualProgress >= MAX_PROGRESS) {
                    stopAnimation();
                    if (mProgressAnimationListener != null) {
                        mProgressAnimationListener.onProgressAnimationComplete();
                        mProgressAnimationListener = null;
                    }
                }

                invalidate();
            }
        });

        return valueAnimator;
    }

    /**
     * Draws the dot for the start animation
     * @param from starting progress point of the animation
     * @return The ValueAnimator to run
     */
    private ValueAnimator createStartDotAnimator(float from) {
        // Loops every 800 ms until cancelled. For example, from 60 the dot runs 126 to 270
        // degrees, and onDraw hides it at 270.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from - START_CORRECTION, MAX_PROGRESS - START_CORRECTION);
        valueAnimator.setDuration(800);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFrom = (float)animation.getAnimatedValue();
                invalidate();
            }
        });


        return valueAnimator;
    }

    /**
     * Rotates the start angle of the progress bar from -90 to 270 degrees
     * @return The ValueAnimator to run
     */
    private ValueAnimator createStartAnimator() {
        // One full turn from the top of the circle (-90) back to it, slowing toward the end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(-90, 270);
        valueAnimator.setDuration(START_ANIMATION_DURATION);
        valueAnimator.setInterpolator(new DecelerateInterpolator(2));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                mStartAngle = value;
                invalidate();
            }
        });

        return valueAnimator;
    }

}
