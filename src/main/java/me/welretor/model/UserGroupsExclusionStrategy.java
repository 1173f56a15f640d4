package me.welretor.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class UserGroupsExclusionStrategy implements ExclusionStrategy {
	// Keeps only the userGroups field of User, skipping every other field
	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		// Fields of any other class are skipped too, including fields User inherits and fields of
		// the listed groups.
		return f.getDeclaringClass() != User.class || !"userGroups".equals(f.getName());
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
}
