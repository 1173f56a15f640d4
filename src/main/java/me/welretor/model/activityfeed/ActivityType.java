package me.welretor.model.activityfeed;

/**
 * Important to maintain the order of this enum so we can properly deserialize the ints
 *
 */
public enum ActivityType {
	/**
	 * The ordinal is what is stored in the type column and sent as JSON, so add new values only at
	 * the end. PROMOTED_POST is 11, RATINGS_TO_COMPLETE 16, SATISFACTION 17, TARGETED_OFFER 18.
	 */
	UNKNOWN, // 0 pseudo action
	ITEM_CHECKEDIN, // 1
	ITEM_RATED, // 2
	USER_FOLLOWED, // 3
	BADGE_AWARDED, // 4
	USER_GROUP_JOINED, // 5
	ITEM_FAVORITED, // 6
	SESSION_ADDED_TO_AGENDA, // 7
	CHECKIN_COMMENT, // 8
	CHECKIN_LIKE, // 9
	USER_PASSED, // 10
	PROMOTED_POST,
	TREND, // 12
	POLL, // 13
	UPCOMING_SESSIONS, // 14
	SURVEYS_TO_COMPLETE, // 15
	RATINGS_TO_COMPLETE,
	SATISFACTION,
	TARGETED_OFFER;
}
