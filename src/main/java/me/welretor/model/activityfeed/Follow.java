/*
 * Subclass of BaseUserAction whose only member is its serialVersionUID.
 */
package me.welretor.model.activityfeed;

public class Follow extends BaseUserAction {
	private static final long serialVersionUID = 1L;
}
