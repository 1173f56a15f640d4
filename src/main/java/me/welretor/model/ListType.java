/*
 * List kinds; ListConfig stores ordinals, so keep constant order fixed.
 */
package me.welretor.model;

public enum ListType {
	REGULAR,
	AGENDA,
	EXHIBITORS,
	SPEAKERS,
	FILE,
	UNSPECIFIED;
}
