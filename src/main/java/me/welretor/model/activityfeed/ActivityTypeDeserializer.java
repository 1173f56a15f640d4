/*
 * Gson deserializer mapping a JSON integer to the ActivityType at that ordinal, falling back to
 * UNKNOWN when the number has no matching constant.
 */
package me.welretor.model.activityfeed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class ActivityTypeDeserializer implements JsonDeserializer<ActivityType> {
	private final static String TAG = LogUtils.getTag(ActivityTypeDeserializer.class);

	@Override
	public ActivityType deserialize(JsonElement json, Type typeOf,
			JsonDeserializationContext ctx) throws JsonParseException {
		ActivityType actType = null;
		try {
			int typeInt = json.getAsInt();
			// A negative index also raises ArrayIndexOutOfBoundsException, so both 25 and -1 are
			// logged and become UNKNOWN.
			actType = ActivityType.values()[typeInt];
		} catch(ArrayIndexOutOfBoundsException e) {
			DDLog.e(TAG,e.getLocalizedMessage(),e);
			actType = ActivityType.UNKNOWN;
		}
		return actType;
	}

}
