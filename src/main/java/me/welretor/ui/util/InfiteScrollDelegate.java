package me.welretor.ui.util;

import android.widget.AbsListView;

/**
 * Page counting for lists that load more items when scrolled near their end ("endless" scrolling),
 * for scroll listeners to hand their calls to. The first page is expected to be loaded by the list's owner;
 * {@link #onLoadMore} then asks for page 2, 3, ... each time the list comes within the threshold of its end.
 */
public abstract class InfiteScrollDelegate {

    private static final int STARTING_PAGE_INDEX = 0;

    private final int mVisibleThreshold;
    private int mCurrentPage = STARTING_PAGE_INDEX;
    private int mPreviousTotalItemCount = 0;
    /**
     * Starts true so the first page, loaded by the owner, is counted as page 1 when its items
     * arrive instead of asking for a load.
     */
    private boolean mLoading = true;

    /**
     * @param visibleThreshold the number of items below the last visible one at which the next page is asked for
     */
    public InfiteScrollDelegate(int visibleThreshold) {
        mVisibleThreshold = visibleThreshold;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < mPreviousTotalItemCount) {
            // the list was emptied or replaced: start counting again
            mCurrentPage = STARTING_PAGE_INDEX;
            mPreviousTotalItemCount = totalItemCount;
            // An emptied list waits for its first page again, as at the start.
            if (totalItemCount == 0) {
                mLoading = true;
            } else if (!mLoading) {
                // the new list already holds the first page
                mCurrentPage++;
            }
        }
        // The count must grow. A request that brings no items leaves mLoading true, so no further
        // page is asked for.
        if (mLoading && totalItemCount > mPreviousTotalItemCount) {
            // the page asked for has arrived
            mLoading = false;
            mPreviousTotalItemCount = totalItemCount;
            mCurrentPage++;
        }
        // Example: threshold 5, first visible 10, 6 visible, 20 items gives 10 + 6 + 5 = 21 >= 20,
        // so the next page is asked for once.
        if (!mLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + mVisibleThreshold >= totalItemCount) {
            mLoading = true;
            onLoadMore(mCurrentPage + 1, totalItemCount);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // paging depends on the position only
    }
}
