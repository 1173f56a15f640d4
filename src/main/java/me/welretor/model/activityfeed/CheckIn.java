/*
 * Subclass of BaseUserAction adding nothing beyond its serialVersionUID.
 */
package me.welretor.model.activityfeed;

public class CheckIn extends BaseUserAction {
	private static final long serialVersionUID = 1L;
}
