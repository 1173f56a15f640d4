/*
 * Plays a pick animation on a row of five smiley views inside a LinearLayout. The views not picked
 * are flung far off-screen to the left or right, and the picked one grows and then shrinks back.
 * For positions 1, 2, 4 and 5, a view then slides by the horizontal gap between itself and the
 * middle smiley. Every step is added to the one AnimatorSet made in the constructor, so
 * isAnimationRunning reports on that set. The fling distance comes from the screen width, which is
 * read again on each call.
 */
package me.welretor.ui.cards;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;

import me.welretor.R;
import me.welretor.image.Utils;

public class SatisfactionCardAnimator
{
    /**
     * Parent layout that holds the five smileys; each view is looked up inside it by id.
     */
    private LinearLayout mViewToAnimate;
    /**
     * Shared by every call to startAnimation and queried by isAnimationRunning.
     */
    private AnimatorSet animate;

    /**
     * Milliseconds, used only by the fling and slide animators; the scale animators keep the
     * ObjectAnimator default duration.
     */
    private static final int ANIMATE_DURATION = 750;
    /**
     * Tension for the final slide: a larger value pulls back and overshoots further.
     */
    private static final float MOVE_TO_ANIMATION_OVERSHOOT = .5f;
    /**
     * Tension for the flings: the view backs up a little before shooting away.
     */
    private static final float MOVE_ANIMATION_OVERSHOOT = .6f;
    private static final float SCALE_UP_CONSTANT = 1.5f;
    private static final float SCALE_DOWN_CONSTANT = 1.0f;
    /**
     * Flung views end at twice the screen width from x = 0, so they clear the screen even from the
     * far edge.
     */
    private static final int SCREEN_MULTIPLIER_FACTOR = 2;

    /**
     * Static, so all instances share the last width read.
     */
    private static float mScreenDimension;

    public SatisfactionCardAnimator(LinearLayout view)
    {
        animate = new AnimatorSet();
        mViewToAnimate = view;
    }

    /**
     * True only while the set built by startAnimation is playing.
     */
    public boolean isAnimationRunning()
    {
        return animate.isRunning();
    }

    /**
     * Valid positions are 1 to 5, counted from the left; any other value starts nothing. The
     * picked view is also made non-clickable, so it cannot be tapped again.
     */
    public void startAnimation(int position)
    {
        mScreenDimension = Utils.getScreenWidthInPixels(mViewToAnimate.getContext());
        View image1 = mViewToAnimate.findViewById(R.id.dd_satisfaction_smiley_1);
        View image2 = mViewToAnimate.findViewById(R.id.dd_satisfaction_smiley_2);
        View image3 = mViewToAnimate.findViewById(R.id.dd_satisfaction_smiley_3);
        View image4 = mViewToAnimate.findViewById(R.id.dd_satisfaction_smiley_4);
        View image5 = mViewToAnimate.findViewById(R.id.dd_satisfaction_smiley_5);
        int[] posXY = new int[2];
        // The middle smiley's on-screen position is the slide target for every case.
        image3.getLocationOnScreen(posXY);
        int[] posMoveXY;

        posMoveXY = new int[2];

        switch(position)
        {
            case 1:
                // In each case, every view other than the picked one is flung: those left of the
                // pick go left, those to its right go right.
                ObjectAnimator secondImage = getMoveRightAnimation(image2, mScreenDimension);
                ObjectAnimator thirdImage = getMoveRightAnimation(image3, mScreenDimension);
                ObjectAnimator fourthImage = getMoveRightAnimation(image4, mScreenDimension);
                ObjectAnimator fifthImage = getMoveRightAnimation(image5, mScreenDimension);
                ObjectAnimator scaleDownImageX = getScaleDownAnimation(image1, "scaleX");
                ObjectAnimator scaleDownImageY = getScaleDownAnimation(image1, "scaleY");
                ObjectAnimator scaleUpImageX = getScaleUpAnimation(image1, "scaleX");
                ObjectAnimator scaleUpImageY = getScaleUpAnimation(image1, "scaleY");

                image1.getLocationOnScreen(posMoveXY);
                image1.setClickable(false);

                // The flings are chained only to each other, not to the scale steps, so they start
                // at the same time as the scale-up.
                animate.play(secondImage).with(thirdImage).with(fourthImage).with(fifthImage);
                animate.play(scaleUpImageX).with(scaleUpImageY);
                // Sequence is scale up to 1.5, then back to 1.0, then the slide.
                animate.play(scaleDownImageX).with(scaleDownImageY).after(scaleUpImageX);
                // Here the slide is built on child 0, not on image1. Example: middle smiley at x =
                // 540 and picked smiley at x = 140 give translationX = 400.
                animate.play(getMoveToAnimation(mViewToAnimate.getChildAt(0), posXY[0] - posMoveXY[0])).after(scaleDownImageX);

                animate.start();
                break;
            case 2:
                ObjectAnimator firstImage = getMoveLeftAnimation(image1, mScreenDimension);
                thirdImage = getMoveRightAnimation(image3, mScreenDimension);
                fourthImage = getMoveRightAnimation(image4, mScreenDimension);
                fifthImage = getMoveRightAnimation(image5, mScreenDimension);
                scaleDownImageX = getScaleDownAnimation(image2, "scaleX");
                scaleDownImageY = getScaleDownAnimation(image2, "scaleY");
                scaleUpImageX = getScaleUpAnimation(image2, "scaleX");
                scaleUpImageY = getScaleUpAnimation(image2, "scaleY");

                image2.getLocationOnScreen(posMoveXY);
                image2.setClickable(false);

                animate.play(firstImage).with(thirdImage).with(fourthImage).with(fifthImage);
                animate.play(scaleUpImageX).with(scaleUpImageY);
                animate.play(scaleDownImageX).with(scaleDownImageY).after(scaleUpImageX);
                animate.play(getMoveToAnimation(image2, posXY[0] - posMoveXY[0])).after(scaleDownImageX);

                animate.start();
                break;
            case 3:
                firstImage = getMoveLeftAnimation(image1, mScreenDimension);
                secondImage = getMoveLeftAnimation(image2, mScreenDimension);
                fourthImage = getMoveRightAnimation(image4, mScreenDimension);
                fifthImage = getMoveRightAnimation(image5, mScreenDimension);
                scaleDownImageX = getScaleDownAnimation(image3, "scaleX");
                scaleDownImageY = getScaleDownAnimation(image3, "scaleY");
                scaleUpImageX = getScaleUpAnimation(image3, "scaleX");
                scaleUpImageY = getScaleUpAnimation(image3, "scaleY");

                // The middle smiley is already at the target, so this case skips the location read
                // and the slide.
                image3.setClickable(false);

                animate.play(firstImage).with(secondImage).with(fourthImage).with(fifthImage);
                animate.play(scaleUpImageX).with(scaleUpImageY);
                animate.play(scaleDownImageX).with(scaleDownImageY).after(scaleUpImageX);
                animate.start();
                break;
            case 4:
                firstImage = getMoveLeftAnimation(image1, mScreenDimension);
                secondImage = getMoveLeftAnimation(image2, mScreenDimension);
                thirdImage = getMoveLeftAnimation(image3, mScreenDimension);
                fifthImage = getMoveRightAnimation(image5, mScreenDimension);
                scaleDownImageX = getScaleDownAnimation(image4, "scaleX");
                scaleDownImageY = getScaleDownAnimation(image4, "scaleY");
                scaleUpImageX = getScaleUpAnimation(image4, "scaleX");
                scaleUpImageY = getScaleUpAnimation(image4, "scaleY");

                image4.getLocationOnScreen(posMoveXY);
                image4.setClickable(false);

                animate.play(firstImage).with(secondImage).with(thirdImage).with(fifthImage);
                animate.play(scaleUpImageX).with(scaleUpImageY);
                animate.play(scaleDownImageX).with(scaleDownImageY).after(scaleUpImageX);
                animate.play(getMoveToAnimation(image4, posXY[0] - posMoveXY[0])).after(scaleDownImageX);
                animate.start();
                break;

            case 5:
                firstImage = getMoveLeftAnimation(image1, mScreenDimension);
                secondImage = getMoveLeftAnimation(image2, mScreenDimension);
                thirdImage = getMoveLeftAnimation(image3, mScreenDimension);
                fourthImage = getMoveLeftAnimation(image4, mScreenDimension);
                // The scale steps here target child 4 of the layout, while the location read and
                // the slide use image5.
                scaleDownImageX = getScaleDownAnimation(mViewToAnimate.getChildAt(4), "scaleX");
                scaleDownImageY = getScaleDownAnimation(mViewToAnimate.getChildAt(4), "scaleY");
                scaleUpImageX = getScaleUpAnimation(mViewToAnimate.getChildAt(4), "scaleX");
                scaleUpImageY = getScaleUpAnimation(mViewToAnimate.getChildAt(4), "scaleY");

                image5.getLocationOnScreen(posMoveXY);
                image5.setClickable(false);

                animate.play(firstImage).with(secondImage).with(thirdImage).with(fourthImage);
                animate.play(scaleUpImageX).with(scaleUpImageY);
                animate.play(scaleDownImageX).with(scaleDownImageY).after(scaleUpImageX);
                animate.play(getMoveToAnimation(image5, posXY[0] - posMoveXY[0])).after(scaleDownImageX);
                animate.start();

                break;
            default:
                break;
        }
    }

    /**
     * The value sets TRANSLATION_X itself (an offset from the layout position), so callers pass a
     * gap between views, not a width.
     */
    private ObjectAnimator getMoveToAnimation(View view ,float screenWidthInPixels)
    {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, screenWidthInPixels);
        objectAnimator.setDuration(ANIMATE_DURATION);
        objectAnimator.setInterpolator(new AnticipateOvershootInterpolator(MOVE_TO_ANIMATION_OVERSHOOT));

        return objectAnimator;
    }

    private ObjectAnimator getMoveLeftAnimation(View view, float screenWidthInPixels)
    {
        // View.X is an absolute left edge. With a 1080 px screen the view ends at x = -2160.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.X, -screenWidthInPixels * SCREEN_MULTIPLIER_FACTOR);
        objectAnimator.setDuration(ANIMATE_DURATION);
        objectAnimator.setInterpolator(new AnticipateInterpolator(MOVE_ANIMATION_OVERSHOOT));

        return objectAnimator;
    }

    private ObjectAnimator getMoveRightAnimation(View view, float screenWidthInPixels)
    {
        // With a 1080 px screen the view ends at x = 2160.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.X, screenWidthInPixels * SCREEN_MULTIPLIER_FACTOR);
        objectAnimator.setDuration(ANIMATE_DURATION);
        objectAnimator.setInterpolator(new AnticipateInterpolator(MOVE_ANIMATION_OVERSHOOT));

        return objectAnimator;
    }

    private ObjectAnimator getScaleUpAnimation(View view, String scalePlane)
    {
        // The property is named by string ("scaleX" or "scaleY") and resolved by ObjectAnimator at
        // runtime. Only an end value is given, so the animation starts from the current scale.
        return ObjectAnimator.ofFloat(view, scalePlane, SCALE_UP_CONSTANT);
    }

    private ObjectAnimator getScaleDownAnimation(View view, String scalePlane)
    {
        // Brings the view back to its normal size of 1.0 after the scale-up.
        return ObjectAnimator.ofFloat(view, scalePlane, SCALE_DOWN_CONSTANT);
    }
}
