/*
 * Gson deserializer turning a JSON integer into the ActivityGroupType at that ordinal, e.g. 2 into
 * TARGET; an out-of-range number raises ArrayIndexOutOfBoundsException rather than falling back.
 */
package me.welretor.model.activityfeed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ActivityGroupTypeDeserializer implements JsonDeserializer<ActivityGroupType> {

	@Override
	public ActivityGroupType deserialize(JsonElement json, Type typeOf,
			JsonDeserializationContext ctx) throws JsonParseException {
		int typeInt = json.getAsInt();
		return ActivityGroupType.values()[typeInt];
	}

}
