package me.welretor.job;

import android.support.annotation.NonNull;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import me.welretor.action.Bookmarker;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.events.ApiSyncStatus;
import me.welretor.model.Item;
import me.welretor.model.ItemFavorite;

/**
 * Job used to update local cache state and make network request to add/delete
 * an item from the user's favorites.
 * @see Bookmarker
 */
public class BookMarkerJob extends Job implements Bookmarker.BookmarkerListener {

    /**
     * Fixed at construction from the cache: true means this job removes the favorite.
     */
    private boolean mIsFavorite;
    private Item mItem;
    private String mItemId;
    Bookmarker mBookmarker;


    public BookMarkerJob(@NonNull Item item){
       this(item, null );
    }

    public BookMarkerJob(@NonNull String itemId){
        this(null, itemId);
    }

    /**
     * Convenience constructor with an item and item id, the id is only used if the first arg item is null
     * @param item
     * @param itemId
     */
    private BookMarkerJob(Item item, String itemId) {
        super(new Params(Priority.HIGH)
                        .requireNetwork()
                        .persist()
                        .groupBy("bookmark_action")
        );
        mItem = item;
        mItemId = itemId;
        // A non-null item takes precedence over the itemId argument.
        if(mItem != null)
            mItemId = mItem.getId();
        // Read before onAdded changes the cache, so it holds the state prior to the toggle.
        mIsFavorite = UserContextCacheImpl.getInstance().isFavorite(mItemId);
        mBookmarker = new Bookmarker(mItem, mItemId);
        mBookmarker.addListener(this);
    }

    @Override
    public void onBookmarkLocalCacheSuccess() {
        // Posted after the local cache update, before the network result is known.
        EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, this));
    }

    @Override
    public void onBookmarkNetworkSuccess(ItemFavorite itemFavorite) {
       // The listener is detached after a network success or a server error. A no-network error
       // leaves it attached.
       mBookmarker.removeListener();
    }

    @Override
    public void onBookmarkNoNetworkError(ResponseException error) {
        //nothing to do since already stored locally in onAdded()
    }

    @Override
    public void onBookmarkNetworkError(ResponseException error) {
        // Only the message is carried into the new exception, not the original cause.
        EventBus.getDefault().post(new BookmarkJobErrorEvent(mItemId, new ResponseException(error.getMessage())));
        mBookmarker.removeListener();
    }

    public static class BookmarkJobErrorEvent{
        public BookmarkJobErrorEvent(String itemId, ResponseException responseExceptionEvent){
            this.itemId = itemId;
            this.responseException = responseExceptionEvent;
        }
        public String itemId;
        public ResponseException responseException;
    }

    @Override
    public void onAdded() {
        //call into bookmarker to cache locally immediately
        mBookmarker.cacheLocally(!mIsFavorite, false);
    }

    @Override
    public void onRun() throws Throwable {
        mBookmarker.executeNetworkRequest();
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Not retried. Failures reach subscribers through BookmarkJobErrorEvent.
        return false;
    }
}
