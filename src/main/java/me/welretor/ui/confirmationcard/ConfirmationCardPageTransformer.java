package me.welretor.ui.confirmationcard;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Draws the confirmation cards as a stack: the current card in front, the next ones smaller and
 * fainter behind it (the pager's negative page margin makes them overlap), the previous ones fading away.
 */
public class ConfirmationCardPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Position is measured in page widths from the current page, 0 being the current page and
        // 1 the next. Only pages from -1 to 2 are drawn.
        if (position < -1 || position > 2) {
            // far off screen
            page.setAlpha(0);
        } else if (position <= 0) {
            // the current card, or one leaving to the left
            page.setAlpha(1 + position);
            // Full size is reset, since a reused page may keep the scale it had behind the current
            // card. Alpha fades as it leaves: at -0.5 it is 0.5.
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            // cards waiting behind the current one
            float scale = Math.max(MIN_SCALE, 1 - (1 - MIN_SCALE) * position);
            // Cards shrink and fade with distance, clamped: at 0.5, scale is 0.925 and alpha 0.75;
            // from 1 on, scale is 0.85 and alpha 0.5.
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(Math.max(MIN_ALPHA, 1 - (1 - MIN_ALPHA) * position));
        }
    }
}
