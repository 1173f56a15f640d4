/*
 * Flat view model built from one notification cursor row; it holds the same text and intent rules
 * as NotificationHelper, driven by its own fields. The cursor constructor reads fixed column
 * indexes, parses the mention-tag column with a shared Gson instance, and builds a User from the
 * id, name and image columns. getFullNotificationSpan builds the row label in three parts: the
 * colored username, then the type text, then the description with its tags highlighted.
 * NotificationFragment creates one of these per bound row and uses it for the label, the icon, the
 * image, and the intent opened on tap.
 */
package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

import me.welretor.R;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.MetadataTag;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.MetadataTagListHelper;
import me.welretor.util.SpannableUtils;
import me.welretor.util.UserHelper;

import org.apache.commons.lang3.StringUtils;

public class NotificationViewModel {
    /**
     * A single parser shared by all instances, created when the class loads.
     */
    private static final Gson gson = Utils.createGsonParser();
    private String id;
    private String title;
    private String description;
    private int type;
    private User source;
    private String targetId;
    private Date updated;
    private boolean isHidden;
    private String route;
    private String postImageUrl;
    /**
     * Stays null when the mention-tag column is blank.
     */
    private List<MetadataTag> descriptionMetadataTags;

    public NotificationViewModel() {
    }

    /**
     * Each index must match the position in the loader's projection; column 0 is not read here.
     */
    public NotificationViewModel(Cursor cursor) {
        id = cursor.getString(1);
        title = cursor.getString(2);
        description = cursor.getString(3);
        targetId = cursor.getString(6);
        updated = new Date(cursor.getLong(14));
        type = cursor.getInt(4);
        // Any positive stored value counts as hidden; zero or negative does not.
        isHidden = cursor.getInt(7) > 0;
        route = cursor.getString(8);
        postImageUrl = cursor.getString(9);
        String mentionMetadataTags = cursor.getString(10);
        if (StringUtils.isNotBlank(mentionMetadataTags)) {
            this.descriptionMetadataTags = MetadataTagListHelper.createMetadataTagList(mentionMetadataTags, gson);
        }
        // The source is always created, even when its columns are empty, so callers test its user
        // id rather than checking for null.
        User source = new User();
        source.setFirstName(cursor.getString(11));
        source.setLastName(cursor.getString(12));
        source.setUserId(cursor.getString(5));
        source.setImageUrl(cursor.getString(13));
        this.source = source;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public User getSource() {
        return source;
    }

    public void setSource(User source) {
        this.source = source;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getPostImageUrl() {
        return postImageUrl;
    }

    public void setPostImageUrl(String postImageUrl) {
        this.postImageUrl = postImageUrl;
    }

    public List<MetadataTag> getDescriptionMetadataTags() {
        return descriptionMetadataTags;
    }

    public void setDescriptionMetadataTags(List<MetadataTag> descriptionMetadataTags) {
        this.descriptionMetadataTags = descriptionMetadataTags;
    }

    public CharSequence getFullNotificationSpan(String adminName, Context context) {
        // Example: source "Ann Lee", type 4 and description "nice" give "Ann Lee <likes text>:
        // nice". The separating space is added only when the type text is non-null.
        CharSequence username = getUsernameSpan(adminName, context);
        SpannableString notification = getNotificationTextSpan(context);
        if (notification != null) {
            username = TextUtils.concat(username, " ", getNotificationTextSpan(context));
        }
        // Highlights the tags parsed in the constructor inside the description. The ": " part is
        // added only if the result is non-blank.
        MetadataTagListHelper metadataTagListHelper = new MetadataTagListHelper(getDescriptionMetadataTags());
        SpannableString description = metadataTagListHelper.createMetadataTagListSpannableString(context, getDescription(), UIUtils.getPrimaryColor(context));
        if (description != null && StringUtils.isNotBlank(description.toString())) {
            username = TextUtils.concat(username, ": ", description);
        }
        return username;
    }

    /**
     * Creates the notification string according to the notification type
     */
    protected SpannableString getNotificationTextSpan(Context context) {
        SpannableString spannableString = null;
        switch (getType()) {
            // Type 6 returns null here, unlike NotificationHelper, so the full span shows only the
            // username and the description.
            case 6:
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
                // Any unlisted type falls back to the title.
                spannableString = new SpannableString(getTitle());
        }

        return spannableString;
    }

    /**
     * @param eventName Username will be event name if there is no source in the notification.
     * @param context   Used to get colors.
     * @return The username of the notification or event name.
     */
    protected SpannableString getUsernameSpan(String eventName, Context context) {
        SpannableString spannableString;
        User user = getSource();

        // A blank user id falls back to the message-from string formatted with eventName. The
        // source itself is never null after the cursor constructor.
        if (user != null && StringUtils.isNotBlank(user.getUserId())) {
            spannableString = SpannableUtils.createColoredSpannableString(UserHelper.createUserFullName(user), UIUtils.getPrimaryColor(context));
        } else {
            String message = context.getResources().getString(R.string.notifications_message_from, eventName);
            spannableString = SpannableUtils.createColoredSpannableString(message, UIUtils.getPrimaryColor(context));
        }

        return spannableString;
    }

    protected Intent getNotificationIntent(Context context) {
        Intent intent = null;
        // A non-blank route wins over the type, matching NotificationHelper.
        if (StringUtils.isNotBlank(getRoute())) {
            intent = RouteHelper.getIntentFromRoute(getRoute(), context, null);
        } else {
            User sourceUser = getSource();
            // Types 1 and 5 open the source's profile, and types 2, 7, 4, 8 and 9 open the
            // comments screen for the activity id derived from the target id. Other types without
            // a route return null, and the row tap then only marks the notification read.
            switch (getType()) {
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
                    intent = CheckinCommentsFragmentActivity.createIntent(context, null, ActivityFeedItem.createActivityIdFromCheckinId(getTargetId()), null, false);
                    break;
                default:
                    break;
            }
        }

        return intent;
    }

}
