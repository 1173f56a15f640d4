package me.welretor.ui.confirmationcard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The pager adapter (not a pager, despite its name) of the confirmation cards: one page per card.
 */
public class ConfirmationCardViewPager extends FragmentStatePagerAdapter {
    private final List<BaseConfirmationCardFragment> mCards;

    public ConfirmationCardViewPager(FragmentManager fm, List<BaseConfirmationCardFragment> cards) {
        super(fm);
        // The list is kept as given, and its size is the page count.
        mCards = cards;
    }

    @Override
    public Fragment getItem(int position) {
        // The pages are the list's own fragments, in list order.
        return mCards.get(position);
    }

    @Override
    public int getCount() {
        return mCards.size();
    }
}
