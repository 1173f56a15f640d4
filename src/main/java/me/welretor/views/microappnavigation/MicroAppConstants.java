/*
 * Defines four public string constants for a title, two argument entries and an error icon.
 */
package me.welretor.views.microappnavigation;

public class MicroAppConstants
{
	public static final String TITLE = "TITLE";
	public static final String ARGS = "ARGS";
	public static final String ARGS_2 = "ARGS2";
	public static final String ERROR_ICON = "icon";
}
