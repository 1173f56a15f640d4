package me.welretor.ui;

/**
 * Implemented by an activity that pages through fragments (the survey questions): the pages ask it to move on
 * or to take the pager away.
 */
public interface ViewPagerCallbacks {

    /** Shows the next page, or finishes when the current page was the last one. */
    void nextPage();

    /** Closes the pages and hides the pager. */
    void hideViewPager();
}
