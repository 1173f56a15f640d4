/*
 * Applies one rating change to the item ratings content provider on a background thread. It either
 * deletes the rating by its id, or inserts it and then notifies the URI for that item's ratings so
 * anything watching that item reloads.
 */
package me.welretor.tasks;

import android.content.Context;
import android.os.AsyncTask;

import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.model.ItemRating;

public class UpdateRatingTask extends AsyncTask<Void, Void, Void> {
    private final boolean mIsDelete;
    private Context mContext;
    private ItemRating mItemRating;

    public UpdateRatingTask(Context context, ItemRating itemRating, boolean isDelete) {
        this.mIsDelete = isDelete;
        // Only the application context is kept, so the running task keeps no activity reachable.
        this.mContext = context.getApplicationContext();
        this.mItemRating = itemRating;
    }

    @Override
    protected Void doInBackground(Void... params) {

        if(mContext != null) {
            if(mIsDelete) {
                mContext.getContentResolver().delete(ItemRatingsTable.buildByRatingIdUri(mItemRating.getId()), null, null);
            } else {
                mContext.getContentResolver().insert(ItemRatingsTable.CONTENT_URI, mItemRating.getContentValues());
                // Only the insert path sends this per-item notice; the delete path sends none
                // here.
                mContext.getContentResolver().notifyChange(ItemRatingsTable.buildRatingsForItemUri(mItemRating.getItem().getId()), null);
            }
        }

        return null;
    }
}
