/*
 * Base for response parsers that turn a JSON input stream into an ApiResponse through one of two
 * Gson instances built in the constructor. The V2 instance has adapters for dates, activity enums,
 * ratings, photo feed counts and list settings; the chat instance has only a chat date adapter.
 * Both expect upper-camel-case keys. Subclasses implement parse and pick parseJSONv2,
 * parseJSONChat or parseJSONFirstV2 with a Type matching the JSON.
 */
package me.welretor.api.impl.json.parsers;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;
import me.welretor.model.AverageRating;
import me.welretor.model.ListSortOrder;
import me.welretor.model.ListSortOrderDeserializer;
import me.welretor.model.ListType;
import me.welretor.model.ListTypeDeserializer;
import me.welretor.model.PhotoFeed;
import me.welretor.model.PhotoFeedDeserializer;
import me.welretor.model.activityfeed.ActivityGroupType;
import me.welretor.model.activityfeed.ActivityGroupTypeDeserializer;
import me.welretor.model.activityfeed.ActivityType;
import me.welretor.model.activityfeed.ActivityTypeDeserializer;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

/**
 * @param <T> the type of the object returned by the request
 */
public abstract class BaseJsonParser<T> implements IResponseParser<T> {

	/**
	 * Transient keeps these parsers out of Java serialization, and out of Gson serialization by
	 * Gson's default rules.
	 */
	protected transient Gson gsonV2;
	protected transient Gson gsonChat;

	/**
	 * The create methods are overridable and run here, so an override runs before the subclass's
	 * own field initializers.
	 */
	public BaseJsonParser() {
		this.gsonV2 = createV2Gson();
		this.gsonChat = createChatGson();
	}


	protected Gson createV2Gson() {
		return createV2GsonBuilder().create();
	}

	/**
	 * Returns the builder rather than a Gson so an override can register more adapters before
	 * create. UPPER_CAMEL_CASE maps a field errorCode to the key ErrorCode, and serializeNulls
	 * writes null fields instead of omitting them.
	 */
	protected GsonBuilder createV2GsonBuilder() {
		return new GsonBuilder()
				.serializeNulls()
				.registerTypeAdapter(Date.class, new DateTimeSerializerV2())
				.registerTypeAdapter(ActivityType.class, new ActivityTypeDeserializer())
				.registerTypeAdapter(ActivityGroupType.class, new ActivityGroupTypeDeserializer())
				.registerTypeAdapter(AverageRating.class, new AverageRatingSerializer())
				.registerTypeAdapter(PhotoFeed.CommentCount.class, new PhotoFeedDeserializer.PhotoFeedCommentCountDeserializer())
				.registerTypeAdapter(PhotoFeed.LikeCount.class, new PhotoFeedDeserializer.PhotoFeedLikesCountDeserializer())
				.registerTypeAdapter(ListType.class, new ListTypeDeserializer())
				.registerTypeAdapter(ListSortOrder.class, new ListSortOrderDeserializer())
				.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
	}

	protected Gson createChatGson() {
		return createChatGsonBuilder().create();
	}

	/**
	 * Chat JSON needs only the space-separated date adapter; other types use Gson defaults.
	 */
	protected GsonBuilder createChatGsonBuilder() {
		return new GsonBuilder()
				.serializeNulls()
				.registerTypeAdapter(Date.class, new DateTimeSerializerChat())
				.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
	}

	protected ApiResponse<T> parseJSONv2(InputStream inputStream, Type type) {
		// InputStreamReader without a charset decodes with the platform default charset. The Type
		// is unchecked against T, so it must describe the actual ApiResponse shape.
		return gsonV2.fromJson(new InputStreamReader(inputStream), type);
	}

	protected ApiResponse<T> parseJSONChat(InputStream inputStream, Type type) {
		return gsonChat.fromJson(new InputStreamReader(inputStream), type);
	}

	protected ApiResponse<T> parseJSONFirstV2(InputStream inputStream, Type type ) throws ResponseException {
		return parseJSONFirst(inputStream, type, gsonV2);
	}
	
	/**
	 * The Type must describe ApiResponse<List<T>>. Status fields are always copied; value is set
	 * only on success with a non-empty list, and then only to the first element, so [a, b] yields
	 * a. A failed, null or empty list leaves value unset.
	 */
	protected ApiResponse<T> parseJSONFirst(InputStream inputStream, Type type, Gson gson ) throws ResponseException {
		ApiResponse<List<T>> apiResponseList = gson.fromJson(new InputStreamReader(inputStream), type);
		ApiResponse<T> apiResponse = new ApiResponse<T>();
		
		apiResponse.setSuccess(apiResponseList.isSuccess());
		apiResponse.setErrorCode(apiResponseList.getErrorCode());
		apiResponse.setMessage(apiResponseList.getMessage());
		apiResponse.setConfirmation(apiResponseList.getConfirmation());
		
		if(apiResponseList.isSuccess()){
			List<T> list = apiResponseList.getValue();
			if(list!=null && list.isEmpty()!=true){
				apiResponse.setValue(apiResponseList.getValue().get(0));				
			}
		}
		return apiResponse;
	}

    @Override
    public abstract ApiResponse parse(InputStream is) throws ResponseException;
    
    /**
     * Reads chat dates such as 2015-03-04 10:20:30 as GMT; writing outputs the Date's toString()
     * text.
     */
    private static class DateTimeSerializerChat implements JsonSerializer<Date>, JsonDeserializer<Date> {
    	/**
    	 * FastDateFormat is thread-safe, so one static instance serves every parser.
    	 */
    	private static FastDateFormat fmt = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT"), Locale.US);

		@Override
	    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			try {
				return fmt.parse(json.getAsString());
			} catch (ParseException e) {
				DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
				// Wrapping in JsonParseException lets the failure leave fromJson as a Gson error.
				throw new JsonParseException(e);
			}
	    }

		@Override
		public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}

    }
    
    /**
     * Reads V2 dates such as 2015-03-04T10:20:30 as GMT, then adds milliseconds from any fraction.
     */
    private static class DateTimeSerializerV2 implements JsonSerializer<Date>, JsonDeserializer<Date> {
    	private static FastDateFormat fmt = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("GMT"), Locale.US);

		@Override
	    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			try {
				String dateString = json.getAsString();

				Date date = fmt.parse(dateString);

				// the format has no fractional seconds; add the first three digits after the dot as milliseconds
				int millisecondCorrection = 0;
				try {
					// With no dot, indexOf returns -1 and this substring is the whole string,
					// which is why the dot check below is still needed.
					String millisecondString = dateString.substring(dateString.indexOf(".")+1);

					// At least three characters must follow the dot: ".123456" adds 123 ms, while
					// ".5" or no dot adds 0.
					if(dateString.indexOf(".") >= 0 && StringUtils.isNotBlank(millisecondString) && millisecondString.length() >= 3)
					{
						millisecondCorrection = Integer.parseInt(dateString.substring(dateString.indexOf(".")+1, dateString.indexOf(".") + 4));
					}
				} catch(Exception e) {
					DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
				}

				return new Date(date.getTime() + millisecondCorrection);
			} catch (ParseException e) {
				DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
				throw new JsonParseException(e);
			}
	    }

		@Override
		public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}

    }

	/**
	 * Ratings travel as a primitive string that AverageRating.parse reads; a JSON object or array
	 * here makes getAsJsonPrimitive throw.
	 */
	private static class AverageRatingSerializer implements JsonSerializer<AverageRating>, JsonDeserializer<AverageRating> {

		@Override
		public AverageRating deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			return AverageRating.parse(json.getAsJsonPrimitive().getAsString());
		}

		@Override
		public JsonElement serialize(AverageRating src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}
	}
}
