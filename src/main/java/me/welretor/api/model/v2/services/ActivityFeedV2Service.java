/*
 * Declares asynchronous activity-feed operations: reading grouped activities by user, hashtag,
 * item or single id, and creating or removing check-ins, likes and comments, plus flagging
 * check-ins and uploading images. Every method returns void and hands its typed result to a
 * NetworkRequestCallBack instead. Implementations also inherit the contract of IBaseService.
 */
package me.welretor.api.model.v2.services;

import java.util.Date;
import java.util.List;

import me.welretor.api.impl.base.IBaseService;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.CheckinComment;
import me.welretor.model.Image;
import me.welretor.model.LikeCheckIn;
import me.welretor.model.PhotoFeed;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;

/**
 * Represents the ActivityFeed V2 endpoints.
 *
 */
public interface ActivityFeedV2Service extends IBaseService
{
    /**
     * Takes a start Date. The three filtered variants below use the same Date and each add one
     * selector string.
     */
    void getActivityGroups(final Date from, final NetworkRequestCallBack<List<ActivityFeedGroup>> cb);

    void getActivitiesForUser(final String userExtId, final Date from, final NetworkRequestCallBack<List<ActivityFeedGroup>> cb);

    void getActivitiesForHashtag(final String hashtag, final Date from, final NetworkRequestCallBack<List<ActivityFeedGroup>> cb);

    void getActivitiesForItem(final String itemExtId, final Date from, final NetworkRequestCallBack<List<ActivityFeedGroup>> cb);

    void getActivity(final String activityId, final NetworkRequestCallBack<ActivityFeedGroup> cb);

    void createCheckin(final CheckinPost checkinPost, final NetworkRequestCallBack<ActivityFeedItem> cb);

    /**
     * Deletion returns an ActivityFeedItem, unlike deleteLike and deleteComment, whose callbacks
     * carry Void.
     */
    void deleteCheckin(final String checkinId, final NetworkRequestCallBack<ActivityFeedItem> cb);

    /**
     * numberOfImages sets how many PhotoFeed entries are requested.
     */
    void getPhotoFeedImages(final int numberOfImages, final NetworkRequestCallBack<List<PhotoFeed>> cb);

    void createLike(final String checkinId, final NetworkRequestCallBack<LikeCheckIn> cb);

    void deleteLike(final String checkinId, final NetworkRequestCallBack<Void> cb);

    void createComment(final String checkinId, final CheckinComment comment, final NetworkRequestCallBack<CheckinComment> cb);

    /**
     * Comments sit under a check-in, so deleting one needs both the check-in id and the comment
     * id.
     */
    void deleteComment(final String checkinId, final String commentId, final NetworkRequestCallBack<Void> cb);

       /**
        * Sends raw image bytes under the given file name and passes the resulting Image to the
        * callback.
        */
       void uploadImage(final String filename, final byte[] image, final NetworkRequestCallBack<Image> cb);

     void flagCheckin(final String checkinId, final NetworkRequestCallBack<Boolean> cb);
}
