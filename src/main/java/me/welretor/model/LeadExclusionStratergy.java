/*
 * Gson exclusion rule that leaves fields named updated, tempId or tryNextStamp, in any letter case
 * and on any class, out of JSON; no class is skipped whole.
 */
package me.welretor.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class LeadExclusionStratergy implements ExclusionStrategy {

	@Override
	public boolean shouldSkipField(FieldAttributes f) {

		boolean isSkip = false;
		if ("updated".equalsIgnoreCase(f.getName())) {
			isSkip = true;
		} else if ("tempId".equalsIgnoreCase(f.getName())) {
			isSkip = true;
		} else if ("tryNextStamp".equalsIgnoreCase(f.getName())) {
			isSkip = true;
		}
		return isSkip;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}

}
