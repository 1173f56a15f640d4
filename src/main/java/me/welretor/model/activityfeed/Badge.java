/*
 * Subclass of BaseUserAction that adds only its own serialVersionUID.
 */
package me.welretor.model.activityfeed;

public class Badge extends BaseUserAction {
	private static final long serialVersionUID = 1L;
}
