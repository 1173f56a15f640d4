/*
 * Renders one poll as a card in one of three timing states: not yet started (countdown text only),
 * open, or closed (action button plus a closed label). setPoll also fills a response summary whose
 * wording depends on the response count and on whether the current user has answered, according to
 * the user-context cache. The constructor inflates the layout and injects the annotated fields
 * through PollCard$$ViewInjector before any of them are touched, then tints the button, divider
 * and checkmark with the app's primary color. Taps on the action button record a metric and open
 * the poll screen.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.Date;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Poll;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.ui.poll.PollFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

/**
 * Displays a Poll
 * Shows either a countdown, the results, or a take-poll button
 */
public class PollCard extends BaseCardView {
    @InjectView(R.id.poll_card_polling_countdown_text)
    TextView mCountdownText;
    @InjectView(R.id.poll_card_action_button)
    TextView mActionButton;
    @InjectView(R.id.poll_card_action_button_divider)
    View mActionButtonDivider;
    @InjectView(R.id.poll_card_completed_poll_text)
    TextView mCompletedPollText;
    @InjectView(R.id.poll_card_responders)
    HorizontalPersonListView mResponders;
    @InjectView(R.id.poll_card_poll_name)
    TextView mPollName;
    @InjectView(R.id.poll_card_complete_checkmark)
    ImageView mCompleteCheckmark;
    @InjectView(R.id.poll_card_completed_poll_user)
    CircularPersonView mCompletedPollUser;
    @InjectView(R.id.poll_card_name_layout)
    RelativeLayout mNameLayout;
    @InjectView(R.id.poll_card_completed_layout)
    RelativeLayout mCompletedLayout;

    private Context mContext;
    private int mPrimaryColor;
    /**
     * Default view label for metrics; setup runs during construction, so the completed-user avatar
     * is bound with this default rather than with a value passed later to setTrackerViewSet.
     */
    private String mTrackerViewSet = "item";

    public PollCard(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here, so setup runs on both paths.
     */
    public PollCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        setup();
    }

    public int getLayoutIdToInflate() {
        return R.layout.poll_card;
    }

    public void setTrackerViewSet(String trackerViewSet) {
        this.mTrackerViewSet = trackerViewSet;
    }

    public void setPoll(final Poll poll) {
        mPollName.setText(poll.getName());

        final Date current = new Date();
        // A start date later than now means polling has not begun: the action button and its
        // divider are hidden and the countdown shows the time remaining.
        if (poll.getStartDate().after(current)) {
            mActionButton.setVisibility(View.GONE);
            mActionButtonDivider.setVisibility(View.GONE);

            mCountdownText.setVisibility(View.VISIBLE);
            mCountdownText.setText(getResources().getString(R.string.polling_will_begin_in_x, DateUtils.getFutureDisplayTime(poll.getStartDate())));
        } else {
            mActionButton.setVisibility(View.VISIBLE);
            mActionButtonDivider.setVisibility(View.VISIBLE);

            setActionButtonText(poll);
            // If this is a closed poll
            if ((poll.getEndDate().before(current))) {
                mCountdownText.setVisibility(View.VISIBLE);
                mCountdownText.setText(R.string.polling_closed);
            } else {
                mCountdownText.setVisibility(View.GONE);
            }

            mActionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String actionType = "startPollButton";
                    // The metric identifier is chosen by comparing the button's current label with
                    // the view-results string, so it follows whatever setActionButtonText picked
                    // for this poll.
                    if (mActionButton.getText().equals(mContext.getString(R.string.view_results))) {
                        actionType = "viewPollResultsButton";
                    }

                    MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("action")
                            .setIdentifier(actionType)
                            .addMetadata("View", mTrackerViewSet)
                            .addMetadata("PollId", poll.getId());
                    metricBuilder.track();
                    startPollActivity(poll);
                }
            });
        }

        // The response summary is independent of the timing state above; with no responses object
        // or a count of zero, every summary view is hidden.
        if (poll.getResponses() != null && poll.getResponses().getCount() > 0) {
            boolean hasUserResponded = UserContextCacheImpl.getInstance().hasAnsweredPoll(poll.getId());
            mCompletedPollText.setVisibility(View.VISIBLE);

            // Recent responders are shown only to users who have not answered yet; users who have
            // answered see their own avatar and checkmark instead.
            if (poll.getResponses().getRecentUsers() != null && !poll.getResponses().getRecentUsers().isEmpty() && !hasUserResponded) {
                mResponders.bindData(poll.getResponses().getRecentUsers(), mTrackerViewSet);
                mResponders.setVisibility(View.VISIBLE);
            } else {
                mResponders.setVisibility(View.GONE);
            }

            if (hasUserResponded) {
                mCompletedPollUser.setVisibility(View.VISIBLE);
                mCompleteCheckmark.setVisibility(View.VISIBLE);

                // The count includes the current user, so the others number numResponses - 1: with
                // 3 responses the text reads "you and" plus the quantity string for 2 people, and
                // with exactly 1 the user is the only respondent.
                int numResponses = poll.getResponses().getCount();
                if (numResponses == 1) {
                    mCompletedPollText.setText(getResources().getString(R.string.you_completed_this_poll));
                } else {
                    mCompletedPollText.setText(getResources().getString(R.string.you_and_x_people_completed_this_poll,
                            getResources().getQuantityString(R.plurals.people, numResponses - 1, numResponses - 1)));
                }

                mPollName.setTypeface(null, Typeface.ITALIC);
                mPollName.setTextColor(mPrimaryColor);
            } else {
                mCompletedPollUser.setVisibility(View.GONE);
                mCompleteCheckmark.setVisibility(View.GONE);

                // The wording depends on whether the poll is still open: a future end date uses
                // the "just took" text, otherwise the "completed" text, both with the full
                // response count.
                if (poll.getEndDate().after(current)) {
                    mCompletedPollText.setText(getResources().getString(R.string.x_people_just_took_this_poll,
                            getResources().getQuantityString(R.plurals.people, poll.getResponses().getCount(), poll.getResponses().getCount())));
                } else {
                    mCompletedPollText.setText(getResources().getString(R.string.x_people_completed_this_poll, getResources().getQuantityString(R.plurals.people, poll.getResponses().getCount(), poll.getResponses().getCount())));
                }

                // Typeface and color are reset explicitly because an earlier call for an answered
                // poll may have styled the name italic in the primary color.
                mPollName.setTypeface(null, Typeface.NORMAL);
                mPollName.setTextColor(getResources().getColor(R.color.text_color));
            }
        } else {
            mCompletedPollText.setVisibility(View.GONE);
            mCompletedPollUser.setVisibility(View.GONE);
            mCompleteCheckmark.setVisibility(View.GONE);
            mResponders.setVisibility(View.GONE);
        }
    }

    /**
     * Places the completed layout below the countdown text and the name layout
     * below the responders.
     */
    public void moveNameLayoutToBottom() {
        // Fresh params objects replace the views' existing ones, so any other rules or margins
        // from the layout file are dropped for both views; both end up full width with
        // wrap-content height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.removeRule(RelativeLayout.BELOW);
        mCompletedLayout.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams belowCountdownParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        belowCountdownParams.addRule(RelativeLayout.BELOW, mCountdownText.getId());
        mCompletedLayout.setLayoutParams(belowCountdownParams);

        RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nameLayoutParams.addRule(RelativeLayout.BELOW, mResponders.getId());
        mNameLayout.setLayoutParams(nameLayoutParams);
    }

    private void setup() {
        // The poll layout becomes a child of this card, and inject has to come after addView
        // because it searches this view's hierarchy for the annotated ids.
        View layout = inflate(mContext, getLayoutIdToInflate(), null);
        addView(layout);
        ButterKnife.inject(this);

        mPrimaryColor = UIUtils.getPrimaryColor(mContext);

        mActionButton.setTextColor(mPrimaryColor);
        mActionButtonDivider.setBackgroundColor(mPrimaryColor);

        // Replace the drawable with a colored drawable!
        mCompleteCheckmark.setImageDrawable(UIUtils.colorImageDrawables(R.drawable.session_added, mContext, mPrimaryColor));

        // The avatar shows the signed-in user from StateManager, bound once here regardless of
        // which poll is later set.
        mCompletedPollUser.setUserData(StateManager.getUser(mContext), 1, mTrackerViewSet);

        mResponders.setShowOverflow(false);
    }

    private void startPollActivity(Poll poll) {
        Intent pollIntent = PollFragmentActivity.createIntent(mContext, poll);
        mContext.startActivity(pollIntent);
    }

    private void setActionButtonText(Poll poll) {
        // If the poll is over
        if (poll.getEndDate().before(new Date())) {
            mActionButton.setText(R.string.view_results);
        } else if (poll.getResponses() == null || poll.getResponses().getCount() == 0) { //If there are no responses yet.
            mActionButton.setText(R.string.poll_card_open_no_responses);
        } else {
            boolean hasUserResponded = UserContextCacheImpl.getInstance().hasAnsweredPoll(poll.getId());
            if (hasUserResponded) {
                mActionButton.setText(R.string.view_results);
            } else {
                mActionButton.setText(R.string.poll_card_open_some_responses);
            }
        }
    }
}
