/*
 * List card of agenda items, with each row built and bound by AgendaCursorAdapter. Data comes in
 * two ways: setup turns every cursor row into an Item, and setSessions takes a list of items and
 * also registers the view on the EventBus. The view unregisters when it is detached from the
 * window. Each row opens the item details screen when tapped and reports bookmark taps as metrics.
 * A SYNC_COMPLETE job event refreshes every bookmark button found on screen. The view-all listener
 * is supplied from outside.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.events.ApiSyncStatus;
import me.welretor.job.JobStatusEvent;
import me.welretor.model.Item;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.agenda.BookmarkButton;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

public class AgendaCardView extends ListCardView<Item> {

    /**
     * Parent session ID, sent as ItemId in row-tap metrics. Only setSessions sets it.
     */
    private String mSessionId;

    private View.OnClickListener mViewAllIntentOnClickListener;

    public AgendaCardView(Context context) {
        this(context, null);
    }

    public AgendaCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgendaCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(@NonNull Cursor agendaItemsCursor, String viewTrackerConstant) {
        List<Item> agendaItems = new ArrayList<>();
        // An empty cursor still calls setData, with an empty list.
        if (agendaItemsCursor.moveToFirst()) {
            do {
                agendaItems.add(new Item(agendaItemsCursor, true));
            } while (agendaItemsCursor.moveToNext());
        }
        setData(agendaItems, viewTrackerConstant);
    }

    // Refreshes the bookmark buttons once a sync has completed
    public void onEventMainThread(JobStatusEvent jobStatusEvent) {
        // Any other sync status is ignored.
        if (jobStatusEvent.mApiSyncStatus == ApiSyncStatus.SYNC_COMPLETE) {
            // Checks child indices 0 to twice the row count minus one (3 rows give 6 indices).
            // Missing children and children without a bookmark button are skipped.
            int count = getNumRows() * 2;
            for (int index = 0; index < count; index++) {
                View child = getListViewChild(index);
                if (child != null) {
                    BookmarkButton view = (BookmarkButton) child.findViewById(R.id.agenda_list_bookmark_button);
                    if (view != null) view.refreshButtonState();
                }
            }
        }
    }

    public void setSessions(List<Item> microSessionItems, String sessionId, String viewTrackerConstant, boolean addViewAllButtonFooter) {
        // A single item switches the title to the "session" string. With more items the title is
        // left unchanged.
        if (microSessionItems.size() == 1) {
            mTitleMessage = WelreTorApplication.getInstance().getString(R.string.session);
        }
        setData(microSessionItems, viewTrackerConstant, addViewAllButtonFooter);
        // Row click listeners read mSessionId only when tapped, so setting it after setData still
        // takes effect.
        mSessionId = sessionId;
        // Only this path registers for sync events, and onDetachedFromWindow undoes it. Greenrobot
        // EventBus throws if the same subscriber registers twice, so call this once per
        // attachment.
        EventBus.getDefault().register(this);
    }

    public void setViewAllIntentOnClickListener(View.OnClickListener intentOnClickListener) {
        mViewAllIntentOnClickListener = intentOnClickListener;
    }

    public void trackUserRowAction(@NonNull Item item, int pos) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("sessionDetailButton")
                .addMetadata("Type", "microSessionCardItemButton")
                .addMetadata("ItemId", mSessionId)
                .addMetadata("Index", pos)
                .addMetadata("TargetItemId", item.getId())
                .track();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the base detach runs, so no sync event reaches a detached card.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public View createRowView(final Item item, final int pos) {

        // The row is inflated and bound straight from an Item, with no parent or cursor, because
        // card rows are not recycled through an adapter.
        View convertView = AgendaCursorAdapter.newView(mContext, null);

        AgendaCursorAdapter.bindView(mContext, convertView, item, null);

        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                trackUserRowAction(item, pos);
                Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(
                        item.getId(), mContext);
                mContext.startActivity(intent);
            }
        });

        // Set the bookmark button metric data
        BookmarkButton bookmarkButton = (BookmarkButton) convertView.findViewById(R.id.agenda_list_bookmark_button);
        // Replaces the row's bookmark drawables for this card's two states.
        bookmarkButton.setDrawables(R.drawable.add_to_agenda, R.drawable.added_to_agenda);

        bookmarkButton.setMetricButtonClickListener(new BookmarkButton.MetricButtonClickListener() {
            @Override
            public void onButtonClicked(String itemId) {
                // Each bookmark tap is reported with the tapped item's ID and its row position.
                trackBookmarkAction(itemId, pos);
            }
        });

        return convertView;
    }

    @Override
    public void trackCardImpression() {
        // No card impression necessary
    }

    @Nullable
    @Override
    public OnClickListener createViewAllOnClickListener(List<Item> data) {
        // Null until setViewAllIntentOnClickListener is called.
        return mViewAllIntentOnClickListener;
    }

    private void trackBookmarkAction(@NonNull String itemId, int pos) {
        // The same item ID is recorded as both ItemId and AssociatedViewItemId.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("bookmarkButton")
                .addMetadata("View", "item")
                .addMetadata("Index", pos)
                .addMetadata("ItemId", itemId)
                .addMetadata("AssociatedViewItemId", itemId)
                .track();
    }
}
