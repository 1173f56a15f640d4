/*
 * Notification model on top of BaseModel. getContentValuesForNotification flattens one
 * notification into ContentValues keyed by column name. It first writes the scalar fields, then
 * asks a NotificationHelper whether activity data exists. If it does, it adds the first activity's
 * first image URL and the activity metadata tags as JSON, using the shared Gson parser.
 */
package me.welretor.model;

import android.content.ContentValues;

import com.google.gson.Gson;

import java.util.List;

import me.welretor.image.Utils;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.MetadataTag;
import me.welretor.notifications.NotificationHelper;
import me.welretor.util.MetadataTagListHelper;

public class Notification extends BaseModel {

	/**
	 * Codes for the type field; the content values store the int unchanged.
	 */
	public static final int MUTUAL_FOLLOWING = 1;
	public static final int COMMENT_ON_CHECKIN = 2;
	public static final int NEW_BADGE = 3;
	public static final int LIKE_ON_CHECKIN = 4;
	public static final int FOLLOWING = 5;
	public static final int GLOBAL_MESSAGE = 6;
	public static final int COMMENT_ON_CHECKIN_COMMENT = 7;
	public static final int MENTION_ON_CHECKIN = 8;
	public static final int MENTION_ON_CHECKIN_COMMENT = 9;
	public static final int HASHTAG_YOU_FOLLOW = 10;

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so every instance shares one parser and it is not part of any instance's state; here
	 * it only serializes metadata tags.
	 */
	private static final Gson gson = Utils.createGsonParser();
	private String title;
	private String description;
	private int type;
	private User source;
	private String targetId;
	private boolean isHidden;
	private String route;
	private ActivityFeedGroup activityGroup;

	/**
	 * getUpdated() must be non-null, since its getTime() is stored as a long. The hidden flag is
	 * stored as 1 or 0.
	 */
	public static ContentValues getContentValuesForNotification(Notification notification) {
		ContentValues cv = new ContentValues();

		NotificationHelper notificationHelper = new NotificationHelper(notification);
		cv.put("notification_id", notification.getId());
		cv.put("notification_description", notification.getDescription());
		cv.put("notification_type", notification.getType());
		// With no source the source-id column is left out altogether rather than written as null.
		if (notification.getSource() != null) {
			cv.put("notification_source_id", notification.getSource().getUserId());
		}
		cv.put("notification_target_id", notification.getTargetId());
		cv.put("notification_is_hidden", notification.isHidden() ? 1 : 0);
		cv.put("notification_updated", notification.getUpdated().getTime());
		cv.put("notification_route", notification.getRoute());

		// The activities list is indexed at 0 only inside this branch, which relies on the
		// helper's check.
		if(notificationHelper.doesActivityExist()) {
			ActivityFeedItem activityFeedItem = notification.getActivityGroup().getActivities().get(0);
			// The image column is written only when the first image exists and is non-null;
			// otherwise the key is absent.
			if(activityFeedItem.getImages() != null && !activityFeedItem.getImages().isEmpty()
					&& activityFeedItem.getImages().get(0)!= null){
				String imageUrl = activityFeedItem.getImages().get(0).getUrl();
				cv.put("notification_post_image_url", imageUrl);
			}

			List<MetadataTag> descriptionMetadataTags = notificationHelper.getActivityMetadataTags();
			// An empty or null tag list writes no tags column.
			if (descriptionMetadataTags != null && !descriptionMetadataTags.isEmpty()) {
				cv.put("notification_description_metadata_tags",
				MetadataTagListHelper.createMetadataTagListJson(descriptionMetadataTags, gson));
			}
		}
		return cv;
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

	public ActivityFeedGroup getActivityGroup() {
		return activityGroup;
	}

	public void setActivityGroup(ActivityFeedGroup activityFeedGroup) {
		this.activityGroup = activityFeedGroup;
	}
}
