package me.welretor.action;

import android.content.Context;

import java.io.Serializable;

import me.welretor.WelreTorApplication;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCache;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Item;
import me.welretor.model.ItemFavorite;

/**
 * Adds an item to the user's favourites (bookmarks) or removes it: first in the local cache, so the app
 * shows the change at once, then on the server. A {@link BookmarkerListener} hears how each step went.
 */
public class Bookmarker implements Serializable {

    /**
     * Instances are stored with persistent jobs, so every field has to stay serializable.
     */
    private static final long serialVersionUID = 1L;

    /** Told the outcome of the local and the network step. */
    public interface BookmarkerListener {

        void onBookmarkLocalCacheSuccess();

        void onBookmarkNetworkSuccess(ItemFavorite itemFavorite);

        void onBookmarkNoNetworkError(ResponseException error);

        void onBookmarkNetworkError(ResponseException error);
    }

    private final Item mItem;
    private final String mItemId;
    private boolean mIsFavorite;
    private BookmarkerListener mListener;

    /**
     * @param item the item, may be null
     * @param itemId the id of the item, used when item is null
     */
    public Bookmarker(Item item, String itemId) {
        mItem = item;
        // The item's own id takes precedence over itemId whenever an item is given.
        mItemId = item != null ? item.getId() : itemId;
        // the toggle's target: a persistent job is stored before its onAdded calls cacheLocally, and runs a copy
        mIsFavorite = !UserContextCacheImpl.getInstance().isFavorite(mItemId);
    }

    public void addListener(BookmarkerListener listener) {
        mListener = listener;
    }

    public void removeListener() {
        mListener = null;
    }

    /**
     * Stores the item as a favourite in the local cache, or removes it from there.
     *
     * @param isFavorite true to add the favourite, false to remove it
     * @param isWaitlisted whether the user is on the item's waiting list (sessions that are full)
     */
    public void cacheLocally(boolean isFavorite, boolean isWaitlisted) {
        // Remembers the last cached state, which executeNetworkRequest then sends to the server.
        mIsFavorite = isFavorite;
        UserContextCache cache = UserContextCacheImpl.getInstance();
        if (isFavorite) {
            cache.storeFavorite(mItemId, isWaitlisted);
        } else {
            cache.deleteFavorite(mItemId);
        }
        // Without an item, no reminder is created or cancelled.
        if (mItem != null) {
            // the session's reminder goes with the bookmark
            Context context = WelreTorApplication.getInstance();
            context.startService(AgendaAlarmService.createIntent(context, mItem,
                    isFavorite ? AgendaAlarmService.CREATE_SINGLE : AgendaAlarmService.CANCEL_SINGLE));
        }
        if (mListener != null) {
            mListener.onBookmarkLocalCacheSuccess();
        }
    }

    /**
     * Tells the server what {@link #cacheLocally} stored: POST (add) or DELETE (remove) items/{id}/favorites.
     */
    public void executeNetworkRequest() {
        ServerApi.updateFavorite(mItemId, mIsFavorite, new NetworkRequestCallBack<ItemFavorite>() {
            @Override
            protected void handleResponse(ApiResponse<ItemFavorite> apiResponse) {
                ItemFavorite favorite = apiResponse.getValue();
                // Only an add can put the user on the waiting list; a removal's response leaves
                // the cache alone.
                if (mIsFavorite && favorite != null && favorite.isWaitlisted()) {
                    // the session is full: the server put the user on its waiting list
                    UserContextCacheImpl.getInstance().storeFavorite(mItemId, true);
                }
                // The listener is read once, so a removeListener() in between cannot null it
                // between the check and the call.
                BookmarkerListener listener = mListener;
                if (listener != null) {
                    listener.onBookmarkNetworkSuccess(apiResponse.getValue());
                }
            }

            @Override
            protected void handleServerError(ResponseException error) {
                BookmarkerListener listener = mListener;
                if (listener != null) {
                    listener.onBookmarkNetworkError(error);
                }
            }

            @Override
            protected void handleNoNetwork(ResponseException error) {
                BookmarkerListener listener = mListener;
                if (listener != null) {
                    listener.onBookmarkNoNetworkError(error);
                }
            }
        });
    }
}
