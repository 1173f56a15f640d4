/*
 * Turns a JSON string into a ListType by case-insensitive name, yielding REGULAR, not UNSPECIFIED,
 * for a blank or unmatched value.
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
 * Deserializes the {@link ListType} enum, falling back to {@link ListType#REGULAR}.
 */
public class ListTypeDeserializer implements JsonDeserializer<ListType> {

	private static final String TAG = LogUtils.getTag(ListTypeDeserializer.class);

	@Override
	public ListType deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context) throws JsonParseException {

		ListType listType = ListType.REGULAR;

		// Exceptions from reading the string are not caught; only a failed valueOf is.
		String typeString = json.getAsString();

		try {
			if (StringUtils.isNotBlank(typeString)) {
				// Locale.US upper-casing maps "speakers" to SPEAKERS on any device language; a
				// name such as "video" is logged and REGULAR kept.
				listType = ListType.valueOf(typeString.toUpperCase(Locale.US));
			}
		}
		catch (IllegalArgumentException e) {
			DDLog.e(TAG, "Unknown list type: " + typeString, e);
		}

		return listType;
	}

}
