package me.welretor.ui.agenda;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.job.BookMarkerJob;
import me.welretor.model.Item;
import me.welretor.ui.dialog.WaitlistRemoveDialog;

/**
 * The add-to-my-agenda toggle of a session row. It shows whether the item is bookmarked (a favourite of the user)
 * and, when clicked, adds it or, after the user confirms, removes it, through a {@link BookMarkerJob}.
 */
public class BookmarkButton extends ImageButton {

    /** Told about each click, in place of the button's own metric. */
    public interface MetricButtonClickListener {
        /**
         * Gets the item id of the clicked row. The button then records no metric of its own.
         */
        void onButtonClicked(String itemId);
    }

    private Item mItem;
    private String mItemId;
    private Drawable mCustomAddedDrawable;
    /**
     * These defaults stay until setDrawables replaces them.
     */
    private int mAddDrawableRes = R.drawable.add_to_agenda;
    private int mAddedDrawableRes = R.drawable.added_to_agenda;
    private String mViewTrackerConstant;
    private MetricButtonClickListener mMetricButtonClickListener;

    public BookmarkButton(Context context) {
        this(context, null);
    }

    public BookmarkButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookmarkButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.TRANSPARENT);
        setScaleType(ScaleType.CENTER_INSIDE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBookmarkClicked();
            }
        });
    }

    /**
     * @param item the item the button adds or removes
     * @param customDrawable the drawable shown while the item is on the agenda, null for the added drawable of
     *                       {@link #setDrawables}
     */
    public void setData(Item item, Drawable customDrawable) {
        mItem = item;
        // A null item clears the id, which leaves the current image in place and makes clicks do
        // nothing.
        mItemId = item != null ? item.getId() : null;
        mCustomAddedDrawable = customDrawable;
        refreshButtonState();
    }

    public void setDrawables(@DrawableRes int addDrawable, @DrawableRes int addedDrawable) {
        mAddDrawableRes = addDrawable;
        mAddedDrawableRes = addedDrawable;
        refreshButtonState();
    }

    public void setViewTrackerConstant(String viewTrackerConstant) {
        mViewTrackerConstant = viewTrackerConstant;
    }

    public void setMetricButtonClickListener(MetricButtonClickListener metricButtonClickListener) {
        mMetricButtonClickListener = metricButtonClickListener;
    }

    /** Shows the item's bookmark state as the user context cache has it. */
    public void refreshButtonState() {
        if (mItemId != null) {
            showState(UserContextCacheImpl.getInstance().isFavorite(mItemId));
        }
    }

    private void showState(boolean isOnAgenda) {
        if (isOnAgenda) {
            if (mCustomAddedDrawable != null) {
                setImageDrawable(mCustomAddedDrawable);
            } else {
                setImageResource(mAddedDrawableRes);
            }
            setContentDescription(getResources().getString(R.string.remove_from_your_agenda));
        } else {
            setImageResource(mAddDrawableRes);
            setContentDescription(getResources().getString(R.string.add_to_your_agenda));
        }
    }

    private void onBookmarkClicked() {
        if (mItemId == null) {
            return;
        }
        // Read before anything changes, so the metric and the dialog both see the state the user
        // clicked on.
        boolean isOnAgenda = UserContextCacheImpl.getInstance().isFavorite(mItemId);
        if (mMetricButtonClickListener != null) {
            mMetricButtonClickListener.onButtonClicked(mItemId);
        } else {
            trackBookmarkAction(isOnAgenda);
        }

        FragmentActivity activity = findFragmentActivity();
        // If no FragmentActivity is found among the context wrappers, the item is removed at once
        // without the dialog.
        if (isOnAgenda && activity != null) {
            // removing gives up the place (or the waitlist place) in the session: ask first
            WaitlistRemoveDialog dialog = WaitlistRemoveDialog.newInstance(mItemId);
            dialog.setWaitlistRemoveDialogListener(new WaitlistRemoveDialog.WaitlistRemoveDialogListener() {
                @Override
                public void onRemoveItemClicked() {
                    // The item was on the agenda, so this removes it.
                    toggleBookmark(true);
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "waitlist_remove");
        } else {
            toggleBookmark(isOnAgenda);
        }
    }

    private void toggleBookmark(boolean wasOnAgenda) {
        // The job gets the whole item when there is one, and only the id otherwise.
        BookMarkerJob job = mItem != null ? new BookMarkerJob(mItem) : new BookMarkerJob(mItemId);
        ApiJobManager.getInstance(getContext().getApplicationContext()).addJobInBackground(job);
        // the job stores the change in the cache in the background; show it at once
        showState(!wasOnAgenda);
    }

    private FragmentActivity findFragmentActivity() {
        Context context = getContext();
        // A view's context may be wrapped, for example by a theme wrapper. Unwrap it until an
        // activity or a plain context is reached.
        while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof FragmentActivity ? (FragmentActivity) context : null;
    }

    private void trackBookmarkAction(boolean wasOnAgenda) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("bookmarkButton")
                .addMetadata("View", mViewTrackerConstant)
                .addMetadata("ItemId", mItemId)
                .addMetadata("ToggledTo", wasOnAgenda ? "off" : "on")
                .track();
    }
}
