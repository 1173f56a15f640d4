/*
 * Holds two Gson deserializers that read a JSON array and keep only its size as a comment or like
 * count. The private constructor stops the outer class from being created.
 */
package me.welretor.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PhotoFeedDeserializer {

	private PhotoFeedDeserializer() {

	}

	public static class PhotoFeedCommentCountDeserializer implements JsonDeserializer<PhotoFeed.CommentCount> {
		@Override
		public PhotoFeed.CommentCount deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
			PhotoFeed.CommentCount commentCount = new PhotoFeed.CommentCount();
			// getAsJsonArray throws IllegalStateException for a non-array element. An array of
			// three comment objects gives numberOfComments 3.
			commentCount.setNumberOfComments(jsonElement.getAsJsonArray().size());
			return commentCount;
		}
	}

	public static class PhotoFeedLikesCountDeserializer implements JsonDeserializer<PhotoFeed.LikeCount> {
		@Override
		public PhotoFeed.LikeCount deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
			PhotoFeed.LikeCount likeCount = new PhotoFeed.LikeCount();
			// Only the array length is kept, so [{},{}] gives 2 likes.
			likeCount.setNumberOfLikes(jsonElement.getAsJsonArray().size());
			return likeCount;
		}
	}

}
