/*
 * Lets one list scroll listener do two jobs: drive the floating action button's scroll behaviour
 * inherited from the library superclass, and page in more items through an infinite-scroll
 * delegate. Subclasses only supply onLoadMore; the delegate decides when to fire it and this class
 * forwards each scroll event to it.
 */
package me.welretor.ui.util;

import android.widget.AbsListView;

import com.melnykov.fab.FloatingActionButton;

public abstract class FabInfiniteScrollListener extends FloatingActionButton.FabOnScrollListener implements
        AbsListView.OnScrollListener {

    /**
     * delegate to handle infinite scrolling.
     */
    private final InfiteScrollDelegate mInfiterScrollDelegate;

    /**
     * @param visibleThreshold The minimum amount of items to have below your
     *                         current scroll position before loading more.
     */
    public FabInfiniteScrollListener(final int visibleThreshold) {

        // The anonymous delegate bridges back to the outer abstract onLoadMore, so subclasses
        // never deal with the delegate directly.
        mInfiterScrollDelegate = new InfiteScrollDelegate(visibleThreshold) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                FabInfiniteScrollListener.this.onLoadMore(page, totalItemsCount);
            }
        };

    }

    public abstract void onLoadMore(int page, int totalItemsCount);


    @Override
    public void onScrollStateChanged(AbsListView view, int i) {
        mInfiterScrollDelegate.onScrollStateChanged(view, i);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Superclass first so the button reacts to the scroll, then the delegate checks the
        // remaining-items threshold.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        mInfiterScrollDelegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
