/*
 * getItemOffsets reserves room for the divider around each item, and onDraw paints the divider
 * into that same room for each attached child, using the same first and last rules so drawings
 * land in the reserved gaps. With no divider, neither offsets nor drawing happen.
 */
package me.welretor.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider between the items of a vertical RecyclerView, and optionally above the first
 * and below the last item.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final boolean mShowFirstDivider;
    private final boolean mShowLastDivider;

    /**
     * @param divider the divider, or null for the theme's list divider
     */
    public DividerItemDecoration(Context context, Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        // The theme fallback can still be null when the theme defines no list divider.
        this(divider != null ? divider : getThemeListDivider(context), showFirstDivider, showLastDivider);
    }

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = divider;
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    private static Drawable getThemeListDivider(Context context) {
        // One attribute is requested, so it sits at index 0; the array is recycled right after
        // reading.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable divider = attributes.getDrawable(0);
        attributes.recycle();
        return divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mDivider == null) {
            return;
        }
        // Views with no known adapter position get no offset.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int height = dividerHeight();
        if (position == 0 && mShowFirstDivider) {
            outRect.top = height;
        }
        // Example with 3 items and showLastDivider false: positions 0 and 1 get a bottom offset,
        // position 2 none.
        if (!isLast(position, parent) || mShowLastDivider) {
            outRect.bottom = height;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            super.onDraw(canvas, parent, state);
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = dividerHeight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (position == 0 && mShowFirstDivider) {
                // Drawn just above the first child's top margin, inside the top offset reserved
                // for it.
                int bottom = child.getTop() - params.topMargin;
                mDivider.setBounds(left, bottom - height, right, bottom);
                mDivider.draw(canvas);
            }
            if (!isLast(position, parent) || mShowLastDivider) {
                // Drawn just below the child's bottom margin, inside its reserved bottom offset.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(left, top, right, top + height);
                mDivider.draw(canvas);
            }
        }
    }

    private int dividerHeight() {
        // At least 1 pixel, since a drawable without an intrinsic height reports -1 and would
        // otherwise get no room.
        return Math.max(1, mDivider.getIntrinsicHeight());
    }

    private static boolean isLast(int position, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Without an adapter no position counts as last, so every item gets a bottom divider.
        return adapter != null && position == adapter.getItemCount() - 1;
    }
}
