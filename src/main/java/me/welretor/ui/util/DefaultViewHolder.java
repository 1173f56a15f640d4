/*
 * Adapters address child views by id: each call goes through getView, which searches itemView on
 * first use and caches the result in a SparseArray, so rebinding the same holder skips the search.
 * Every setter does nothing when the layout lacks the id.
 */
package me.welretor.ui.util;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A view holder for any item layout: it finds the item's child views by id (once) and sets them up.
 */
public class DefaultViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public DefaultViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        // A missing id isn't cached, so it is searched for again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        return view;
    }

    public ImageView getImage(int viewId) {
        // Throws ClassCastException when the id belongs to a view that isn't an ImageView.
        return (ImageView) getView(viewId);
    }

    public void setText(int viewId, CharSequence text) {
        // The id must name a TextView or the cast fails.
        TextView view = (TextView) getView(viewId);
        if (view != null) {
            view.setText(text);
        }
    }

    public void setText(int viewId, int stringRes) {
        TextView view = (TextView) getView(viewId);
        if (view != null) {
            view.setText(stringRes);
        }
    }

    public void setClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
