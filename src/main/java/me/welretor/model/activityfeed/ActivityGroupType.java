package me.welretor.model.activityfeed;

/**
 * Important to maintain the order of this enum so we can properly deserialize the ints
 *
 */
public enum ActivityGroupType {
	/**
	 * The ordinal is the wire value: NONE is 0, SOURCE is 1, TARGET is 2.
	 */
	NONE,
	SOURCE,
	TARGET;
}
