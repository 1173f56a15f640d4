/*
 * Wraps a Notification model and derives display text, metadata tags and a navigation Intent from
 * its integer type, source user, route and activity group. The text and intent methods switch on
 * the same type codes. getActivityMetadataTags reads only the first activity and relies on
 * doesActivityExist to guard it. The helper keeps no state beyond the wrapped notification.
 * NotificationViewModel holds parallel text and intent logic that works from cursor fields rather
 * than this model.
 */
package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;

import java.util.List;

import me.welretor.R;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.model.CheckinComment;
import me.welretor.model.Notification;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.MetadataTag;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SpannableUtils;
import me.welretor.util.UserHelper;

import org.apache.commons.lang3.StringUtils;

public class NotificationHelper {

    /**
     * Set once by the constructor; every method reads it without a null check.
     */
    private Notification notification;

    public NotificationHelper(Notification notification) {
        this.notification = notification;
    }

    /**
     * Creates the notification string according to the notification type
     */
    public SpannableString getNotificationTextSpan(Context context) {
        SpannableString spannableString = null;
        // Type 6 uses the notification's own description and any unlisted type uses its title;
        // types 1 and 5 share the same string. For example, type 4 yields the likes string.
        switch (notification.getType()) {
            case 6:
                spannableString = new SpannableString(notification.getDescription());
                break;
            case 9:
                spannableString = new SpannableString(context.getString(R.string.notifications_mention_comment));  // Mentioned you in a comment
                break;
            case 8:
                spannableString = new SpannableString(context.getString(R.string.notifications_mention_post)); // Mentioned you in a post
                break;
            case 1:  // ie. follow
                spannableString = new SpannableString(context.getString(R.string.is_now_following_you));
                break;
            case 4: // ie. like
                spannableString = new SpannableString(context.getString(R.string.notifications_likes));
                break;
            case 2: // ie. comment on post
                spannableString = new SpannableString(context.getString(R.string.notifications_comment)); // commented on your post
                break;
            case 7: // ie. comment on comment
                spannableString = new SpannableString(context.getString(R.string.notifications_comment_on_comment));
                break;
            case 5:
                spannableString = new SpannableString(context.getString(R.string.is_now_following_you));
                break;
            default:
                spannableString = new SpannableString(notification.getTitle());
        }

        return spannableString;
    }

    /**
     * Returns the metadata tags of the notification
     *
     * @return For comment notifications, the metadata tags of the comment that the notification describes. For post notifications, the post's metadata tags. Otherwise null.
     */
    public List<MetadataTag> getActivityMetadataTags() {

        List<MetadataTag> metadataTags = null;
        // The guard makes the first activity non-null before get(0) is used.
        if (doesActivityExist()) {

            ActivityFeedItem activityFeedItem = notification.getActivityGroup().getActivities().get(0);

            switch (notification.getType()) {
                // Types 9, 2 and 7 return the tags of the first comment whose text equals the
                // description exactly. A blank description, no comments or no match leaves the
                // result null.
                case 9:
                case 2:
                case 7:   //get the metadata tags of the comment mentioned
                    String notificationDescription = notification.getDescription();
                    if (activityFeedItem.getComments() != null && !activityFeedItem.getComments().isEmpty() && StringUtils.isNotBlank(notificationDescription)) {
                        for (CheckinComment checkinComment : activityFeedItem.getComments()) {
                            if (notificationDescription.equals(checkinComment.getComments())) {
                                metadataTags = checkinComment.getMetadataTags();
                                break;
                            }
                        }
                    }
                    break;
                case 8: // get the meta data tags of the post mentioned
                // Types 8 and 10 return the post's tags only when the post's notes are non-blank.
                case 10:
                    String activityNotes = activityFeedItem.getNotes();
                    if (StringUtils.isNotBlank(activityNotes) && activityFeedItem.getMetadataTags() != null) {
                        metadataTags = activityFeedItem.getMetadataTags();
                    }
                    break;
                default:
                    break;
            }
        }
        return metadataTags;
    }

    /**
     * @param eventName Username will be event name if there is no source in the notification.
     * @param context   Used to get colors.
     * @return The username of the notification or event name.
     */
    public SpannableString getUsernameSpan(String eventName, Context context) {
        SpannableString spannableString;
        User user = notification.getSource();

        // A source counts only with a non-blank user id. Otherwise the text is the formatted
        // message-from string with eventName filled in, colored the same way.
        if (user != null && StringUtils.isNotBlank(user.getUserId())) {
            spannableString = SpannableUtils.createColoredSpannableString(UserHelper.createUserFullName(user), UIUtils.getPrimaryColor(context));
        } else {
            String message = context.getResources().getString(R.string.notifications_message_from, eventName);
            spannableString = SpannableUtils.createColoredSpannableString(message, UIUtils.getPrimaryColor(context));
        }

        return spannableString;
    }

    public boolean doesActivityExist() {
        // The checks run in order and short-circuit, so each later call only runs when the earlier
        // parts are non-null and the list is non-empty.
        return notification.getActivityGroup() != null && notification.getActivityGroup().getActivities() != null && !notification.getActivityGroup().getActivities().isEmpty() && notification.getActivityGroup().getActivities().get(0) != null;
    }

    protected Intent getNotificationIntent(Context context) {
        Intent intent = null;
        // A non-blank route takes precedence over the type.
        if (StringUtils.isNotBlank(notification.getRoute())) {
            intent = RouteHelper.getIntentFromRoute(notification.getRoute(), context, null);
        } else {
            User sourceUser = notification.getSource();
            // Types 1 and 5 open the source user's profile, so they need a source. Types 2, 7, 4,
            // 8 and 9 open the comments screen for the activity id derived from the target id. Any
            // other type without a route returns null.
            switch (notification.getType()) {
                case 1:
                    intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(sourceUser.getId(), context);
                    break;
                case 5:
                    intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(sourceUser.getId(), context);
                    break;
                case 2:
                case 7:
                case 4:
                case 8:
                case 9:
                    intent = CheckinCommentsFragmentActivity.createIntent(context, null, ActivityFeedItem.createActivityIdFromCheckinId(notification.getTargetId()), null, false);
                    break;
                default:
                    break;
            }
        }

        return intent;
    }
}
