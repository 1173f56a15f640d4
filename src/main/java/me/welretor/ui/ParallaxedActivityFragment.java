/*
 * Adds a subclass-supplied header view to the feed's ListView and, while the fragment is resumed,
 * reports the header's scroll offset to the StickyScrollListener set through
 * setFragmentScrollListener. The listener hears only from page index 1 and only while the first
 * list row is on screen. syncScroll works in the other direction and moves the list to an offset
 * chosen by the sticky host. The action bar title is blank and no options menu is added.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import me.welretor.R;
import me.welretor.ui.agenda.details.view.SessionLayoutUtils;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

/**
 * Base class for an activity feed fragment whose list carries a header view and reports its scroll
 * offset to a sticky scroll listener.
 */
public abstract class ParallaxedActivityFragment extends ActivityFeedFragment implements StickyFragmentHelper {


    /**
     * Stays null until the host calls setFragmentScrollListener, and while it is null no scroll
     * offsets are reported.
     */
    private StickyScrollListener mStickyScrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFlockActionBarTitle("");
    }

    /**
     * The header is added before the superclass call, because on older platform versions ListView
     * rejects headers added after an adapter has been set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((ListView)getAbsListView()).addHeaderView(getHeaderView());
        super.onActivityCreated(savedInstanceState);
        // The top padding is zero, so the header sits flush at the top while the sides and bottom
        // are padded.
        int padding = getResources().getDimensionPixelSize(R.dimen.feed_list_padding);

        getAbsListView().setPadding(padding, 0, padding, padding);

    }

    public abstract View getHeaderView();

    /**
     * Each resume refreshes the feed and installs a new scroll listener, which replaces the one
     * from the previous resume.
     */
    @Override
    public void onResume() {
        doRefresh();
        getAbsListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {

            }

            @Override
            public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                if (mStickyScrollListener != null && isCurrentlyVisible()) {
                    // An offset is reported only while row 0, the header, is still on screen.
                    // Negating its top gives the distance scrolled; for example, a top of -120
                    // reports 120. Once the header has scrolled out of view, no further offsets
                    // are sent.
                    if (getAbsListView().getChildCount() > 0 && getAbsListView().getFirstVisiblePosition() == 0) {
                        int scrollY = -getAbsListView().getChildAt(0).getTop();
                        mStickyScrollListener.onScrollChanged(scrollY);
                    }
                }
            }
        });
        super.onResume();
    }

    @Override
    protected String getActionBarTitle() {
        return "";
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        //do not show menu
    }

    @Override
    public void setFragmentScrollListener(final StickyScrollListener stickyScrollListener) {
        mStickyScrollListener = stickyScrollListener;
    }

    @Override
    public ObservableScrollView getScrollView() {
        //the listview is not embedded in a scrollview.
        return null;
    }

    @Override
    public void syncScroll(final float offset) {
        // The float offset is truncated to whole pixels, so 45.8 moves the list to 45.
        SessionLayoutUtils.moveListViewToOffset((ListView) getAbsListView(), (int) offset);
    }

    /**
     * This returns true when there is no listener, but onScroll already requires a listener, so in
     * practice it checks that the current page index is 1.
     */
    private boolean isCurrentlyVisible() {
        return mStickyScrollListener == null || mStickyScrollListener.getCurrentPageIndex() == 1;
    }

}
