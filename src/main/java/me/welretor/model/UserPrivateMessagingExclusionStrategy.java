/*
 * Makes Gson leave out only User's allowMessaging field, while every other field and class is
 * still serialized.
 */
package me.welretor.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class UserPrivateMessagingExclusionStrategy implements ExclusionStrategy {
	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		return f.getDeclaringClass() == User.class && "allowMessaging".equals(f.getName());
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
}
