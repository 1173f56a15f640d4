/*
 * Turns a JSON string into a ListSortOrder by case-insensitive name, yielding UNKNOWN for a blank
 * or unmatched value.
 */
package me.welretor.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Locale;

import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Deserializes the {@link ListSortOrder} enum, falling back to {@link ListSortOrder#UNKNOWN}.
 */
public class ListSortOrderDeserializer implements JsonDeserializer<ListSortOrder> {

	private static final String TAG = LogUtils.getTag(ListSortOrderDeserializer.class);

	@Override
	public ListSortOrder deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context) throws JsonParseException {

		ListSortOrder sortOrder = ListSortOrder.UNKNOWN;

		// Only IllegalArgumentException from valueOf is caught below; an exception thrown here
		// goes to the caller.
		String typeString = json.getAsString();

		try {
			if (StringUtils.isNotBlank(typeString)) {
				// Locale.US keeps upper-casing independent of the device language, so
				// "chronological" becomes CHRONOLOGICAL; an unmatched name is logged and UNKNOWN
				// kept.
				sortOrder = ListSortOrder.valueOf(typeString.toUpperCase(Locale.US));
			}
		}
		catch (IllegalArgumentException e) {
			DDLog.e(TAG, "Unknown list type: " + typeString, e);
		}

		return sortOrder;
	}

}
