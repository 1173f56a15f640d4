/*
 * Photo feed item model on top of BaseModel. The "Likes" and "Comments" JSON keys map to count
 * wrappers, which the deserializers in PhotoFeedDeserializer can fill from array sizes.
 * getContentProviderOperation turns the item into a content-provider batch keyed by activity id:
 * promoted items give an empty batch, disabled items a delete, and all others an insert.
 */
package me.welretor.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.db.tables.PhotoFeedTable;

public class PhotoFeed extends BaseModel {

	private boolean isPromoted;
	private List<Image> images;
	/**
	 * Filled from the JSON key "Likes".
	 */
	@SerializedName("Likes")
	private LikeCount likeCount;
	/**
	 * Filled from the JSON key "Comments".
	 */
	@SerializedName("Comments")
	private CommentCount commentCount;
	private Date created;


	public boolean isPromoted() {
		return isPromoted;
	}

	public void setIsPromoted(boolean isPromoted) {
		this.isPromoted = isPromoted;
	}

	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public CommentCount getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(CommentCount commentCount) {
		this.commentCount = commentCount;
	}

	public LikeCount getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(LikeCount likeCount) {
		this.likeCount = likeCount;
	}

	public static class LikeCount {
		private int numberOfLikes;

		public int getNumberOfLikes() {
			return numberOfLikes;
		}

		public void setNumberOfLikes(int numberOfLikes) {
			this.numberOfLikes = numberOfLikes;
		}

		@Override
		public String toString() {
			return "LikeCount{" +
					"numberOfLikes=" + numberOfLikes +
					'}';
		}
	}

	public static class CommentCount {
		private int numberOfComments;

		public int getNumberOfComments() {
			return numberOfComments;
		}

		public void setNumberOfComments(int numberOfComments) {
			this.numberOfComments = numberOfComments;
		}

		@Override
		public String toString() {
			return "CommentCount{" +
					"numberOfComments=" + numberOfComments +
					'}';
		}
	}

	@Override
	public String toString() {
		return "PhotoFeed{" +
				"isPromoted=" + isPromoted +
				", images=" + images +
				", likeCount=" + likeCount +
				", commentCount=" + commentCount +
				", created=" + created +
				'}';
	}

	@Override
	public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<>();
		// Promoted items are never written or deleted, so they return an empty list.
		if (!isPromoted) {
			if (isDisabled()) {
				// The delete targets the URI for this activity id.
				batch.add(ContentProviderOperation.newDelete(PhotoFeedTable.buildByActivityId(getId())).build());
			} else {
				ContentValues photoFeedCV = getContentValues();
				batch.add(ContentProviderOperation.newInsert(PhotoFeedTable.buildByActivityId(getId()))
						.withValues(photoFeedCV)
						.build());
			}
		}
		return batch;
	}

	/**
	 * created and images must be non-null, or this throws NullPointerException. Null counts are
	 * stored as 0, and an empty image list stores a null image. Example: no images and no
	 * likeCount gives image null and numberOfLikes 0.
	 */
	private ContentValues getContentValues() {
		ContentValues cv = new ContentValues();

		cv.put("activity_id", getId());
		cv.put("created", created.getTime());
		cv.put("numberOfComments", commentCount != null ? commentCount.getNumberOfComments() : 0);
		cv.put("numberOfLikes", likeCount != null ? likeCount.getNumberOfLikes() : 0);
		cv.put("image", !images.isEmpty() ? images.get(0).getUrl() : null);

		return cv;
	}
}
