package me.welretor.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Used to exclude fields from JSON serialization of survey response objects
 */
public class SurveyResponseExclusionStrategy implements ExclusionStrategy {

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		return "itemId".equalsIgnoreCase(f.getName());
	}

}
