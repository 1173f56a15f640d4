package me.welretor.progressindicatorfab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;

/**
 * Stacks a disabled FloatingActionButton under a ProgressIndicatorView. Once the ring reports
 * completion, the whole view shrinks and then drops away.
 */
public class FabProgressIndicatorView extends FrameLayout implements ProgressIndicatorView.ProgressAnimationListener {
    private FloatingActionButton mFloatingActionButton;
    private ProgressIndicatorView mProgressIndicatorView;

    /**
     * Called only after the exit animation has fully finished, not when progress first reaches
     * 100.
     */
    public interface AnimationCompleteListener {
        void onAnimationCompleted();
    }

    private AnimationCompleteListener mAnimationEndListener;

    public FabProgressIndicatorView(Context context) {
        this(context, null);
    }

    public FabProgressIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FabProgressIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * @param progress The progress to update the progress view to
     * @param iconRes  The image resource to display on the FabIcon. Use 0 to indicate no change
     * @param fadeIn   If iconRes is set and fadeIn is true, the icon will fade out before updating and then fade in
     */
    public void setProgress(float progress, @DrawableRes int iconRes, boolean fadeIn) {
        setProgress(progress);
        // An iconRes of 0 leaves the current icon as it is.
        if (iconRes != 0) {
            if (fadeIn) {
                startFadeAnimation(iconRes);
            } else {
                setFabImage(iconRes);
            }
        }
    }

    public void setAllAnimationCompletedListerner(AnimationCompleteListener listener) {
        mAnimationEndListener = listener;
    }

    /**
     * Update the progress of the progress view
     *
     * @param progress The new progress to display [0, 100]
     */
    public void setProgress(float progress) {
        mProgressIndicatorView.setProgress(progress);
    }

    /**
     * Sets the progress to start the loading dot animation
     *
     * @param progress Once the progress reaches this threshold the dot animation will start [0, 100]
     */
    public void setDotAnimationThreshold(int progress) {
        mProgressIndicatorView.setDotAnimationThreshold(progress);
    }

    /**
     * Method used to kick off the loading spinner animation without any specified progress.
     */
    public void startAnimation() {
        mProgressIndicatorView.startAnimation();
    }
    
    public void setBrandColor(int color){
        mProgressIndicatorView.setBrandColor(color);
    }

    /**
     * Method called from {@link ProgressIndicatorView} once the progress of {@link #setProgress(float)} reaches 100.
     * Animates the loading indicator scaling down and moving off of the screen.  Sets a listener for when this
     * animation completes that executes {@link AnimationCompleteListener#onAnimationCompleted()}.
     */
    @Override
    public void onProgressAnimationComplete() {
        // Uses the full display height, so the drop carries the view past the bottom edge from any
        // on-screen position.
        final int height = this.getResources().getDisplayMetrics().heightPixels;
        mFloatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        // scaleXBy and scaleYBy subtract 0.5 from the current scale, so from 1.0 the view shrinks
        // to half size. The drop is chained to start only when this shrink ends.
        animate().scaleXBy(-.5f).scaleYBy(-.5f)
                .setDuration(400)
                .setInterpolator(new AnticipateOvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // animate() returns this view's single animator, so this listener replaces
                        // the one from the shrink step.
                        animate().translationYBy(height)
                                .setDuration(400)
                                .setInterpolator(new AnticipateInterpolator())
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        if (mAnimationEndListener != null) {
                                            mAnimationEndListener.onAnimationCompleted();
                                        }
                                        // Clearing the listener keeps later animate() calls on
                                        // this view from firing the completion callback again.
                                        animate().setListener(null);
                                        animate().cancel();
                                    }
                                });
                    }
                }).start();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //Resize the FloatingActionButton to scale with the view
        if (mFloatingActionButton != null) {
            LayoutParams layoutParams = (LayoutParams) mFloatingActionButton.getLayoutParams();
            // The button takes 86% of each side. For example, a 100 x 100 view gives an 86 x 86
            // button.
            layoutParams.height = (int) (h * 0.86f);
            layoutParams.width = (int) (w * 0.86f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without a listener, an exit animation that ends after detach does not call back.
        mAnimationEndListener = null;
    }

    private void startFadeAnimation(@DrawableRes final int iconRes) {
        mFloatingActionButton.clearAnimation();
        // Dims to 0.7 rather than hiding fully, swaps the icon at that point, then restores full
        // alpha.
        mFloatingActionButton.animate().alpha(0.7f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setFabImage(iconRes);
                        mFloatingActionButton.animate().alpha(1.0f);
                        // Cleared so that the fade back in does not swap the icon a second time
                        // when it ends.
                        mFloatingActionButton.animate().setListener(null);
                    }
                });
    }


    private void setFabImage(@DrawableRes int iconRes) {
        // The themed getDrawable overload exists from API 21; older versions only have the
        // unthemed one.
        if (Build.VERSION.SDK_INT >= 21) {
            mFloatingActionButton.setImageDrawable(getResources().getDrawable(iconRes, getContext().getTheme()));
        } else {
            mFloatingActionButton.setImageDrawable(getResources().getDrawable(iconRes));
        }
    }

    private void init() {
        // Inflating with this as root attaches the layout, so the returned view is this container.
        View v = View.inflate(getContext(), R.layout.fab_loader, this);
        mFloatingActionButton = (FloatingActionButton) v.findViewById(R.id.fab);
        mFloatingActionButton.setEnabled(false);
        mProgressIndicatorView = (ProgressIndicatorView) v.findViewById(R.id.progress_indicator);
        mProgressIndicatorView.setProgressAnimationCompleteListener(this);
        // Lets children draw outside this view's bounds instead of being clipped.
        setClipToPadding(false);
        setClipChildren(false);
    }
}
