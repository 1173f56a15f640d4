/*
 * Shows a pager of confirmation cards built from a Confirmation passed in the start intent: an
 * optional points card first, then one card per badge. showConfirmationCards guards the launch,
 * and onCreate reads the Confirmation back under the same "ARGS" key. onCreate then builds the
 * cards and wires their buttons so they step through the pager. Back, the close button and taps on
 * the container all leave through closeActivity, which pairs finish with a slide-out animation.
 */
package me.welretor.ui.confirmationcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.model.Badge;
import me.welretor.model.Confirmation;

public class ConfirmationCardFragmentActivity extends FragmentActivity {
    /**
     * Multiplied by the screen width to give a negative page margin, so neighbouring cards overlap
     * the current one.
     */
    private static final float VIEW_PAGER_PAGE_MARGIN_MULTIPLIER = -0.18f;
    private ViewPager mViewPager;
    private ImageButton mCancelButton;

    public static void showConfirmationCards(Confirmation confirmation, Activity activity) {
        // Starts nothing unless the activity is live and the confirmation carries a badge list or
        // a point award list; those lists may still be empty at this point.
        if (activity != null && !activity.isFinishing() && confirmation != null
                && (confirmation.getBadges() != null || confirmation.getPointAwards() != null)) {
            Intent confIntent = createConfirmationCardIntent(activity, confirmation);
            activity.startActivity(confIntent);
        }
    }

    public static Intent createConfirmationCardIntent(Context context, Confirmation confirmation) {
        Intent intent = new Intent(context, ConfirmationCardFragmentActivity.class);
        intent.putExtra("ARGS", confirmation);
        return intent;
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.confirmation_card_pager);
        // Called right after setContentView so the slide-in-from-bottom animation applies to this
        // activity's entry.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);

        mViewPager = (ViewPager) findViewById(R.id.confirmation_card_pager);
        Confirmation confirmation = (Confirmation) getIntent().getSerializableExtra("ARGS");

        // A zero score closes the pager even when badges were sent.
        if (confirmation == null || confirmation.getScore() == 0) {
            finish();
            return;
        }

        mViewPager.setAdapter(new ConfirmationCardViewPager(getSupportFragmentManager(), createConfirmationCards(confirmation)));
        mViewPager.setPageTransformer(true, new ConfirmationCardPageTransformer());
        mViewPager.setClipToPadding(false);

        // Calculate how much pages to overlap in view pager
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;

        // For a display 1080 pixels wide this is (int)(-0.18 * 1080) = (int)(-194.4) = -194, so
        // adjacent pages are drawn 194 pixels into each other.
        mViewPager.setPageMargin((int) (VIEW_PAGER_PAGE_MARGIN_MULTIPLIER * width));
        // Keeps up to two pages on either side of the current one attached, so the overlapping
        // neighbours stay drawn.
        mViewPager.setOffscreenPageLimit(2);

        // Dim the whole background behind the activity (not only the current pager area)
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);

        // Set on click listeners
        mCancelButton = (ImageButton) findViewById(R.id.confirmation_card_close_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        findViewById(R.id.confirmation_card_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    private void closeActivity(){
        // The transition override comes after finish so it sets this activity's exit animation.
        finish();
        overridePendingTransition(R.anim.slide_out_top, R.anim.slide_out_top);
    }

    private List<BaseConfirmationCardFragment> createConfirmationCards(Confirmation confirmation) {
        List<BaseConfirmationCardFragment> baseCardFragments = new ArrayList<>();
        if (confirmation.getPointAwards() != null && !confirmation.getPointAwards().isEmpty()) {
            PointsInfoConfirmationCardFragment pointsInfoConfirmationCardFragment = PointsInfoConfirmationCardFragment.createInsatance(confirmation);
            baseCardFragments.add(pointsInfoConfirmationCardFragment);
        }
        if (confirmation.getBadges() != null && !confirmation.getBadges().isEmpty()) {
            BadgeConfirmationCardFragment badgeConfirmationCardFragment;
            for (Badge badge : confirmation.getBadges()) {
                badgeConfirmationCardFragment = BadgeConfirmationCardFragment.createInstance(badge);
                baseCardFragments.add(badgeConfirmationCardFragment);
            }
        }
        // A single card gets a dismiss button that closes the pager, since there is no other card
        // to move to.
        if (baseCardFragments.size() == 1) {
            baseCardFragments.get(0).setCardButtonText(R.string.confirmation_card_button_dismiss);
            baseCardFragments.get(0).setCardButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });

        } else {
            for (final BaseConfirmationCardFragment cardFragment : baseCardFragments) {
                // Copied into a final local so the listener can use it; indexOf finds this exact
                // fragment because fragment equality is identity.
                final int cardIndex = baseCardFragments.indexOf(cardFragment);
                // Every card but the last moves to the next page, and the last one jumps back to
                // page 0. With three cards the buttons go from 0 to 1, from 1 to 2 and from 2 to
                // 0.
                if (cardIndex < baseCardFragments.size() - 1) {
                    cardFragment.setCardButtonText(R.string.confirmation_card_button_next);
                    cardFragment.setCardButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewPager.setCurrentItem(cardIndex + 1, true);
                        }
                    });
                } else {
                    cardFragment.setCardButtonText(R.string.confirmation_card_button_first);
                    cardFragment.setCardButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewPager.setCurrentItem(0, true);
                        }
                    });
                }

            }

        }
        return baseCardFragments;
    }
}
