/*
 * Renders a satisfaction question from an activity feed item and records the user's answer.
 * renderSingleItem parses the target's id into mSatisfactionId, fills the question text, resets
 * the five smileys and chooses between showing the smileys and the thanks from the user context
 * cache; a group is rendered from its first activity only. A smiley tap goes through
 * onSmileyClicked, which uses mSatisfactionId to start the animator, queue the job and log the
 * action, so an item must have been rendered before a tap can do anything.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.job.SatisfactionJob;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.ActivityTarget;
import me.welretor.util.DDLog;
import me.welretor.views.activityfeed.ActivityInfoView;

import org.apache.commons.lang3.StringUtils;

/**
 * The "how satisfied are you?" card of the activity feed. The activity's target is the satisfaction
 * question (its id and its text). Tapping one of the five faces (1 = very unsatisfied ... 5 = very satisfied)
 * plays the SatisfactionCardAnimator, sends the answer with a SatisfactionJob (which also keeps it in the
 * user context cache) and thanks the user; a question already answered shows only the thanks.
 */
public class SatisfactionCardActivityInfoView extends ActivityInfoView {

    private static final String TAG = "SatisfactionCard";
    /**
     * Index i holds the smiley for rating i + 1, so the third id gives a rating of 3.
     */
    private static final int[] SMILEY_IDS = {
            R.id.dd_satisfaction_smiley_1, R.id.dd_satisfaction_smiley_2, R.id.dd_satisfaction_smiley_3,
            R.id.dd_satisfaction_smiley_4, R.id.dd_satisfaction_smiley_5
    };

    @Inject
    ApiJobManager mApiJobManager;

    private TextView mQuestion;
    private LinearLayout mSmileys;
    private TextView mThanks;
    private SatisfactionCardAnimator mAnimator;
    /**
     * Stays -1 until an item with a numeric target id is rendered; any negative value blocks taps
     * and hides the smileys.
     */
    private long mSatisfactionId = -1;

    public SatisfactionCardActivityInfoView(Context context) {
        this(context, null);
    }

    public SatisfactionCardActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Injection is skipped in the layout editor preview, leaving mApiJobManager null there.
        if (!isInEditMode()) {
            WelreTorApplication.getInstance().inject(this);
        }
        mQuestion = (TextView) findViewById(R.id.satisfaction_card_question);
        mSmileys = (LinearLayout) findViewById(R.id.satisfaction_card_smileys);
        mThanks = (TextView) findViewById(R.id.satisfaction_card_thanks);
        for (int i = 0; i < SMILEY_IDS.length; i++) {
            final int rating = i + 1;
            findViewById(SMILEY_IDS[i]).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSmileyClicked(rating);
                }
            });
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.satisfaction_card;
    }

    @Override
    protected void renderSourceGroup(ActivityFeedGroup activityGroup) {
        // get(0) expects the group to hold at least one activity; an empty list throws
        // IndexOutOfBoundsException.
        renderSingleItem(activityGroup.getActivities().get(0));
    }

    @Override
    protected void renderSingleItem(ActivityFeedItem feedItem) {
        ActivityTarget question = feedItem.getTarget();
        // A missing target or id gives -1, as does a non-numeric id.
        mSatisfactionId = parseId(question == null ? null : question.getId());
        String text = question == null ? null : question.getName();
        mQuestion.setText(StringUtils.isNotBlank(text) ? text : getResources().getString(R.string.satisfaction_card_default_question));

        resetSmileys();
        boolean answered = mSatisfactionId >= 0
                && UserContextCacheImpl.getInstance().hasRatedSatisfaction(mSatisfactionId);
        // A question with no usable id shows neither smileys nor thanks; only the question text
        // remains.
        mSmileys.setVisibility(answered || mSatisfactionId < 0 ? View.GONE : View.VISIBLE);
        mThanks.setVisibility(answered ? View.VISIBLE : View.GONE);

        // The impression is logged only when the smileys are actually offered.
        if (!answered && mSatisfactionId >= 0) {
            MetricBuilder.create().setMetricType("impression")
                    .setIdentifier("satisfactionCard")
                    .addMetadata("SatisfactionId", mSatisfactionId)
                    .addMetadata("View", mViewTrackerConstant)
                    .track();
        }
    }

    private void onSmileyClicked(int rating) {
        // Ignores taps without a question id, taps during a running animation and taps on an
        // already rated question, so repeated taps while the first answer animates queue no second
        // job.
        if (mSatisfactionId < 0 || (mAnimator != null && mAnimator.isAnimationRunning())
                || UserContextCacheImpl.getInstance().hasRatedSatisfaction(mSatisfactionId)) {
            return;
        }
        // Each accepted tap gets a fresh animator on the smiley row.
        mAnimator = new SatisfactionCardAnimator(mSmileys);
        mAnimator.startAnimation(rating);
        mApiJobManager.addJobInBackground(new SatisfactionJob(mSatisfactionId, rating));
        // Thanks appear at once; the smiley row is left visible for the animation.
        mThanks.setVisibility(View.VISIBLE);

        MetricBuilder.create().setMetricType("action")
                .setIdentifier("satisfactionButton")
                .addMetadata("SatisfactionId", mSatisfactionId)
                .addMetadata("Rating", rating)
                .addMetadata("View", mViewTrackerConstant)
                .track();
    }

    // A recycled card may still show the end of an earlier animation
    private void resetSmileys() {
        // Undoes translation and scale on each child and makes it clickable again, so the row
        // starts from its resting state before visibility is decided.
        for (int i = 0; i < mSmileys.getChildCount(); i++) {
            View smiley = mSmileys.getChildAt(i);
            smiley.setTranslationX(0f);
            smiley.setScaleX(1f);
            smiley.setScaleY(1f);
            smiley.setClickable(true);
        }
    }

    /**
     * For example " 42 " gives 42 after trimming, while blank text gives -1 and non-numeric text
     * is logged and also gives -1.
     */
    private static long parseId(String id) {
        if (StringUtils.isBlank(id)) {
            return -1;
        }
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            DDLog.e(TAG, "Satisfaction question id is not a number: " + id);
            return -1;
        }
    }
}
