/*
 * Declares the per-user state cache for likes, favorites with a waitlist flag, follows, show-ups,
 * poll answers, item ratings and satisfaction responses. Each kind has query methods plus store
 * and delete methods, and registered listeners are told when the cache reloads.
 */
package me.welretor.cache;

import java.util.List;

import me.welretor.model.ItemRating;
import me.welretor.model.activityfeed.ActivityFeedItem;

public interface UserContextCache {

    /**
     * In UserContextCacheImpl this stays false until a reload from storage has completed
     * successfully.
     */
    public boolean isInitialized();
    public void refreshCache();
    public void onUpdate();

    public void addListener(UserContextCacheListener listener);
    public void removeListener(UserContextCacheListener listener);

    public boolean isLiked(ActivityFeedItem feedItem);
    public void storeLike(String checkinId);
    public void deleteLike(String checkinId);

    public void storeFavorite(String itemId, boolean isWaitlisted);
    public void deleteFavorite(String itemId);
    public boolean isFavorite(ActivityFeedItem activity);
    public boolean isFavorite(String itemId);
    public boolean isWaitlisted(String itemId);

    List<String> getFavoriteItemIds();

    public boolean isFollowing(String userId);
    public boolean isFollowing(ActivityFeedItem activity);
    /**
     * The callback runs once the change has been written to storage, so callers can wait for
     * persistence and not only for the in-memory update.
     */
    public void storeFollowing(String userId, UserContextCacheImpl.UserSyncCompleteCallback userSyncCompleteCallback);
    public void deleteFollowing(String userId, UserContextCacheImpl.UserSyncCompleteCallback userSyncCompleteCallback);

    public boolean hasShownupForItem(String itemId);
    public void storeShowup(String itemId);

    public boolean hasAnsweredPoll(String pollId);
    /**
     * Returns null when the poll has no stored answer.
     */
    public String getPollAnswerOptionId(String pollId);
    public void storePollAnswer(String pollId, String pollOptionId);

    public boolean hasRated(String itemId);
    public ItemRating getRating(String itemId);
    public void storeRating(String itemId, ItemRating rating);
    public void deleteRating(String itemId);

    public boolean hasRatedSatisfaction(long questionId);
    public String getSatisfactionResponse(long questionId);
    public void storeSatisfactionResponse(long questionId, int response);
    public void deleteSatisfactionResponse(long questionId);
}
