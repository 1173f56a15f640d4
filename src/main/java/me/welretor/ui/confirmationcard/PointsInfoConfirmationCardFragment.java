/*
 * Builds the points card of a confirmation. It shows the signed-in user's name and picture, the
 * total score, the gap to the leader, a bar sized by score against the leader score, and one row
 * per point award. The Confirmation arrives in the fragment arguments under "ARGS", and the button
 * setup comes from the base class. onViewCreated animates the bar that onCreateView stored in
 * mProgressBar.
 */
package me.welretor.ui.confirmationcard;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.model.Confirmation;
import me.welretor.model.PointAward;
import me.welretor.model.User;
import me.welretor.views.CircularPersonView;

public class PointsInfoConfirmationCardFragment extends BaseConfirmationCardFragment {
    private Confirmation mConfirmation;
    private Context mContext;
    private View mProgressBar;

    public static PointsInfoConfirmationCardFragment createInsatance(Confirmation confirmation) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS", confirmation);
        PointsInfoConfirmationCardFragment pointsInfoConfirmationCardFragment = new PointsInfoConfirmationCardFragment();
        pointsInfoConfirmationCardFragment.setArguments(bundle);
        return pointsInfoConfirmationCardFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfirmation = (Confirmation) getArguments().getSerializable("ARGS");
        // Without a confirmation the host activity is closed instead of showing the card.
        if (mConfirmation == null) {
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.confirmation_card_points_info, null);

        User user = StateManager.getUser(mContext);
        // With no stored user, the name and picture views keep whatever the layout gives them.
        if (user != null) {
            TextView nameTextView = (TextView) view.findViewById(R.id.confirmation_card_points_info_user_name);
            CircularPersonView userImageView = (CircularPersonView) view.findViewById(R.id.confirmation_card_points_info_user_image);

            nameTextView.setText(user.createUserViewName());
            userImageView.setUserData(user, 1, null);
            userImageView.shouldHandleClicks(false);
        }

        TextView userPointsTextView = (TextView) view.findViewById(R.id.confirmation_card_points_info_total_points);
        userPointsTextView.setText(getResources().getString(R.string.total_points_, mConfirmation.getScore()));

        TextView pointTillLeadTextView = (TextView) view.findViewById(R.id.confirmation_card_points_info_until_lead);
        // A leader gets a fixed message. Others see the leader score minus their own, so 30 points
        // against a leader at 120 reads 90.
        if (mConfirmation.isLeader()) {
            pointTillLeadTextView.setText(getString(R.string.leader_point_info));
        } else {
            pointTillLeadTextView.setText(String.format(getString(R.string.point_to_lead_point_info), mConfirmation.getLeaderScore() - mConfirmation.getScore()));
        }

        mProgressBar = view.findViewById(R.id.confirmation_card_points_info_progress_bar);
        mProgressBar.setBackgroundColor(getPrimaryColor());
        // If the scores are whole numbers, the float cast keeps the fraction: 30 against 120 gives
        // a weight of 0.25, where integer division would give 0.
        float weight = (float) mConfirmation.getScore() / mConfirmation.getLeaderScore();
        // Zero width plus a weight lets the parent LinearLayout share out the width by weight, so
        // the bar's share follows the score ratio.
        mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight));

        if (mConfirmation.getPointAwards() != null && !mConfirmation.getPointAwards().isEmpty()) {
            LinearLayout pointInfoContainer = (LinearLayout) view.findViewById(R.id.confirmation_card_points_info_list);

            for (PointAward pointAward : mConfirmation.getPointAwards()) {
                // Each award gets its own row. An award of 10 points shows as "+10" in the primary
                // color, next to its reason.
                ViewGroup targetLayout = (ViewGroup) inflater.inflate(R.layout.confirmation_card_points_earned_item, null);
                TextView pointValueText = (TextView) targetLayout.findViewById(R.id.point_awarded);
                pointValueText.setTextColor(getPrimaryColor());
                pointValueText.setText("+" + pointAward.getPoints());
                ((TextView) targetLayout.findViewById(R.id.reason)).setText(pointAward.getReason());
                pointInfoContainer.addView(targetLayout);
            }
        }

        Button cardButton = (Button) view.findViewById(R.id.confirmation_card_points_button);
        cardButton.setText(getCardButtonText());
        cardButton.setOnClickListener(getCardButtonListener());
        cardButton.setBackgroundColor(getPrimaryColor());

        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pivot at the left edge so the bar grows rightwards instead of outward from its center.
        mProgressBar.setPivotX(0f);
        ObjectAnimator anim = ObjectAnimator.ofFloat(mProgressBar, "scaleX", 0f, 1f);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                // The bar is made visible only when the animation starts, after the 500 ms delay.
                // It then appears at zero width and grows to full length over 1200 ms, slowing as
                // it goes.
                mProgressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {

            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        anim.setDuration(1200);
        anim.setStartDelay(500);
        anim.setInterpolator(new DecelerateInterpolator());

        anim.start();
    }
}
