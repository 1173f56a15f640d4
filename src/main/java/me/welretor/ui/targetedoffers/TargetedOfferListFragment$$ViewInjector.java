/*
 * Binds the offer list's recycler view, loading spinner and empty-state text from the fragment's
 * inflated view into its fields, and reset clears them again. The fragment calls inject in
 * onViewCreated, after inflation, so each required id can be found.
 */
package me.welretor.ui.targetedoffers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

public class TargetedOfferListFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final me.welretor.ui.targetedoffers.TargetedOfferListFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.targetedOfferList, "field 'mTargetedOfferRecyclerView'");
        target.mTargetedOfferRecyclerView = (RecyclerView)view;
        view = finder.findRequiredView(source, R.id.base_list_progress, "field 'mLoadingView'");
        target.mLoadingView = (ProgressBar)view;
        view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
        target.mEmptyView = (TextView)view;
    }

    public static void reset(me.welretor.ui.targetedoffers.TargetedOfferListFragment target) {
        target.mTargetedOfferRecyclerView = null;
        target.mLoadingView = null;
        target.mEmptyView = null;
    }
}
