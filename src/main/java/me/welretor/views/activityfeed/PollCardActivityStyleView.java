/*
 * A poll card drawn flat for the activity feed: the constructor zeroes elevation, content padding
 * and corner radius, and the card inflates the poll_card layout.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.util.AttributeSet;

import me.welretor.R;
import me.welretor.ui.cards.PollCard;

public class PollCardActivityStyleView extends PollCard {

    public PollCardActivityStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCardElevation(0);
        setContentPadding(0, 0, 0, 0);
        setRadius(0);
    }

    @Override
    public int getLayoutIdToInflate() {
        return R.layout.poll_card;
    }
}
