package me.welretor.ui.poll;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import me.welretor.db.tables.PollTable;
import me.welretor.ui.BaseContentLoader;

/**
 * Loads polls from the local poll table: the event's global polls, the polls of an item, or one poll.
 * Loads again when the poll table changes.
 */
public class PollViewModelLoader extends BaseContentLoader<PollViewModelList> {

    public enum PollQueryType {
        /** the polls not tied to an item */
        GLOBAL,
        /** the polls of one item (a session) */
        ITEM,
        /** one poll, by its id */
        POLL
    }

    /** What to load: the type, and the poll id (POLL) or item id (ITEM) it needs. */
    public static class PollQueryOptions {
        private final PollQueryType mType;
        private final String mPollId;
        private final String mItemId;

        public PollQueryOptions(PollQueryType type, String pollId, String itemId) {
            mType = type;
            mPollId = pollId;
            mItemId = itemId;
        }

        public PollQueryType getType() {
            return mType;
        }

        public String getPollId() {
            return mPollId;
        }

        public String getItemId() {
            return mItemId;
        }

        /**
         * Any type other than ITEM or POLL falls to the global polls.
         */
        Uri getUri() {
            switch (mType) {
                case ITEM:
                    return PollTable.buildPollForItemIdUri(mItemId);
                case POLL:
                    return PollTable.buildPollForId(mPollId);
                default:
                    return PollTable.GLOBAL_POLL_URI;
            }
        }
    }

    private final PollQueryOptions mOptions;

    public PollViewModelLoader(Context context, PollQueryOptions options) {
        super(context);
        mOptions = options;
    }

    @Override
    public PollViewModelList loadInBackground() {
        // No selection and no sort order: the URI alone picks the rows, in the provider's order.
        Cursor cursor = getContext().getContentResolver().query(mOptions.getUri(), PollViewModelList.PollQuery.PROJECTION,
                null, null, null);
        // fromCursor copies every row into Poll objects, so closing the cursor here loses nothing.
        // A null cursor gives an empty list.
        try {
            return PollViewModelList.fromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected Uri[] getObservedUris() {
        // any change of the poll table (a sync writes poll/..., poll/item/... or poll/global)
        return new Uri[] {PollTable.CONTENT_URI};
    }
}
