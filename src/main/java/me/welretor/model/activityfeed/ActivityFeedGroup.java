/*
 * Models a group of activity-feed items. A group can be read back from a stored row as a summary
 * or as a full group whose item list is parsed from JSON. It can also gather its items from a
 * separate feed-item cursor and be written back as ContentValues. prioritizeFeedList reorders the
 * items so that those with a real profile image come first.
 */
package me.welretor.model.activityfeed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.welretor.model.BaseModel;

import org.apache.commons.lang3.StringUtils;

public class ActivityFeedGroup extends BaseModel {
	private static final long serialVersionUID = 1L;
	private String verb;
	private List<ActivityFeedItem> activities;
	private ActivityGroupType type;
	/**
	 * Transient, so Java serialization skips it and Gson skips it by default. It is filled only by
	 * the summary cursor constructor.
	 */
	private transient ActivityType activityType;
	private transient int numberGroupedAcivity;
	private boolean isFeedSorted = false;

	/**
	 * Matched as a substring of the lowercased image URL to spot placeholder profile images.
	 */
	private static final String NOFACE_IMAGE = "noface";

	public ActivityFeedGroup() {
	}

	/**
	 * Builds a summary from its columns: id in 1, type in 3, verb in 4, updated in 5 as epoch
	 * millis, grouped count in 6 and activity type in 7. The activities list stays null until
	 * initFeedItemList or setActivities runs.
	 */
	public ActivityFeedGroup(Cursor cursor) {
		id = cursor.getString(1);
		verb = cursor.getString(4);
		updated = new Date(cursor.getLong(5));
		int typeInt = cursor.getInt(3);
		// A stored ordinal at or beyond the number of ActivityGroupType values falls back to NONE.
		type = typeInt < ActivityGroupType.values().length ? ActivityGroupType.values()[typeInt] : ActivityGroupType.NONE;
		setNumberGroupedAcivity(cursor.getInt(6));
		int activityTypeInt = cursor.getInt(7);
		// An activity type outside the enum range on either side becomes UNKNOWN.
		activityType = activityTypeInt >= 0 && activityTypeInt < ActivityType.values().length ? ActivityType.values()[activityTypeInt] : ActivityType.UNKNOWN;
	}

	public ActivityFeedGroup(Cursor cursor, Gson gson) {
		id = cursor.getString(1);
		// Column 2 holds the items as a JSON array. The TypeToken keeps the generic element type
		// so Gson builds ActivityFeedItem objects.
		activities = gson.fromJson(cursor.getString(2), new TypeToken<List<ActivityFeedItem>>() {}.getType());
		verb = cursor.getString(4);
		updated = new Date(cursor.getLong(5));
		int typeInt = cursor.getInt(3);
		type = typeInt < ActivityGroupType.values().length ? ActivityGroupType.values()[typeInt] : ActivityGroupType.NONE;

		// Stamps every parsed item with this group's id. Gson returns null for a null JSON column,
		// and the null check covers that case.
		if (activities != null) {
			for (ActivityFeedItem activity : activities) {
				activity.setActivityGroupId(id);
			}
		}
	}

	/**
	 * Scans the whole cursor and keeps rows that belong to this group. A null or empty cursor
	 * gives an empty list. When the method returns, the cursor is left on its last row.
	 */
	public List<ActivityFeedItem> getFeedItemList(Cursor cursor, Gson gson) {
		final List<ActivityFeedItem> activities = new ArrayList<ActivityFeedItem>();
		if (cursor != null && cursor.moveToFirst()) {
			for (int index = 0; index < cursor.getCount() && cursor.moveToPosition(index); index++) {
				// column 22 holds the id of the group the feed item belongs to
				if (cursor.getString(22).equals(id)) {
					activities.add(new ActivityFeedItem(cursor, gson));
				}
			}
		}
		return activities;
	}

	public void initFeedItemList(Cursor cursor, Gson gson) {
		setActivities(getFeedItemList(cursor, gson));
	}

	public String getActivityGroupId() {
		return id;
	}

	public void setActivityGroupId(String activityGroupId) {
		this.id = activityGroupId;
	}

	public List<ActivityFeedItem> getActivities() {
		return activities;
	}

	public void setActivities(List<ActivityFeedItem> activities) {
		this.activities = activities;
	}

	public ActivityGroupType getType() {
		return type;
	}

	public void setType(ActivityGroupType type) {
		this.type = type;
	}

	public String getVerb() {
		return verb;
	}

	public void setVerb(String verb) {
		this.verb = verb;
	}

	/**
	 * A blank group id falls back to the user id. For example, id "" and userId "u1" write "u1"
	 * into both activity_group_id and grouping_id. activity_type comes from the first item and is
	 * left out when the list is empty. updated is stored as epoch millis.
	 */
	public ContentValues getContentValues(String userId) {
		ContentValues cv = new ContentValues();
		String groupId = getActivityGroupId();
		if (StringUtils.isBlank(groupId))
			groupId = userId;
		cv.put("activity_group_id", groupId);
		cv.put("type", getType().ordinal());
		cv.put("verb", getVerb());
		cv.put("number_activity_grouped", getActivities().size());
		if (StringUtils.isNotBlank(userId)) {
			cv.put("grouping_id", userId);
		}
		if (!getActivities().isEmpty())
			cv.put("activity_type", getActivities().get(0).getType().ordinal());
		cv.put("updated", updated.getTime());
		return cv;
	}

	public int getNumberGroupedAcivity() {
		return numberGroupedAcivity;
	}

	public void setNumberGroupedAcivity(int numberGroupedAcivity) {
		this.numberGroupedAcivity = numberGroupedAcivity;
	}

	public ActivityType getActivityType() {
		return activityType;
	}

	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}

	public boolean isFeedSorted() {
		return isFeedSorted;
	}

	public void setFeedSorted(boolean isFeedSorted) {
		this.isFeedSorted = isFeedSorted;
	}

	/**
	 * Sorts the activities list in place. Collections.sort is stable, so items within each image
	 * group keep their order. For example, [noface, A, blank, B] becomes [A, B, noface, blank].
	 * setActivities leaves the sorted flag unchanged.
	 */
	public void prioritizeFeedList() {
		Collections.sort(activities, new ProfileImagePrioritizer());
		isFeedSorted = true;
	}

	// Orders items with a real profile image before those without one
	private class ProfileImagePrioritizer implements Comparator<ActivityFeedItem> {
		@Override
		public int compare(ActivityFeedItem lhs, ActivityFeedItem rhs) {
			String url1 = null;
			String url2 = null;
			if (lhs != null && lhs.getSource() != null)
				url1 = lhs.getSource().getImageUrl();
			if (rhs != null && rhs.getSource() != null)
				url2 = rhs.getSource().getImageUrl();
			boolean hasFace2 = !StringUtils.isBlank(url2) && (!url2.toLowerCase(Locale.US).contains(NOFACE_IMAGE));
			if (!StringUtils.isBlank(url1) && (!url1.toLowerCase(Locale.US).contains(NOFACE_IMAGE))) {
				if (hasFace2) {
					return 0;
				}
				else {
					return -1;
				}
			} else {
				return hasFace2 ? 1 : 0;
			}
		}
	}

}
