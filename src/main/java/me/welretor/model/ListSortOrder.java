/*
 * List sort modes; UNKNOWN is the deserializer's fallback, ListConfig stores ordinals.
 */
package me.welretor.model;

public enum ListSortOrder {
	UNKNOWN,
	CHRONOLOGICAL,
	DISPLAYORDER,
	ALPHABETICAL,;
}
