/*
 * Represents one user's rating of an item, with a score and comments. It can be filled from a
 * joined details cursor that carries the rating, the rated item and the rating user in one row. It
 * turns itself into ContentValues for storage, with the item and user reduced to their ids.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import java.io.IOException;
import java.util.List;

public class ItemRating extends BaseModel {

	private static final long serialVersionUID = 1L;
	
	
	public static void saveList(List<ItemRating> itemRatingList, Context context,
			String itemId) throws IOException,
			RemoteException, OperationApplicationException {

	}

	private int rating;
	private String comments;
	private User source;
	private Item target;

	public ItemRating() {
		
	}
	
	// Constructor using a details cursor
	public ItemRating(Cursor cursor)
	{
		// Column positions are fixed by the details query: columns 1 and 3 to 7 come from the
		// rating row (4 is the item id, 7 the user id), 9 to 11 give the item's image, name and
		// description, and 13 to 32 the user's profile. Each flag is false only for 0, so any
		// non-zero value reads as true.
		this.id = cursor.getString(6);
		this.rating = cursor.getInt(5);
		this.setDisabled(cursor.getInt(3) == 0 ? false : true);
		this.comments=cursor.getString(1);
		// The item and user are fresh objects carrying only the columns read here, not full
		// records.
		this.target = new Item();
		target.setImageUrl(cursor.getString(9));
		target.setName(cursor.getString(10));
		target.setDescription(cursor.getString(11));
		target.setId(cursor.getString(4));
		this.source = new User();
		source.setId(cursor.getString(7));
		source.setBio(cursor.getString(28));
		source.setCity(cursor.getString(22));
		source.setCompany(cursor.getString(20));
		source.setDisabled(cursor.getInt(15) ==0 ? false : true);
		source.setEmailAddress(cursor.getString(17));
		source.setFacebookUserId(cursor.getString(23));
		source.setLinkedInId(cursor.getString(32));
		source.setFirstName(cursor.getString(13));
		source.setImageUrl(cursor.getString(16));
		source.setLastName(cursor.getString(14));
		source.setOAuthConnectedToLinkedIn(cursor.getInt(26) ==0 ? false : true);
		source.setOAuthConnectedToTwitter(cursor.getInt(27) ==0 ? false : true);
		source.setPhone(cursor.getString(21));
		source.setRank(cursor.getString(31));
		source.setRegistrationId(cursor.getString(29));
		source.setTitle(cursor.getString(19));
		source.setTwitterUserName(cursor.getString(24));
		source.setAllowMessaging(cursor.getInt(18) == 0 ? false : true);
	}

	public ItemRating(int rating, String comment) {
		this.rating = rating;
		this.comments = comment;
	}

	/**
	 * @return the rating
	 */
	public int getRating() {
		return rating;
	}

	/**
	 * @param rating
	 *            the rating to set
	 */
	public void setRating(int rating) {
		this.rating = rating;
	}

	/**
	 * @return the source
	 */
	public User getSource() {
		return source;
	}

	/**
	 * @param source
	 *            the source to set
	 */
	public void setSource(User source) {
		this.source = source;
	}

	/**
	 * @return the comments
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments
	 *            the comments to set
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * @return the item
	 */
	public Item getItem() {
		return target;
	}

	/**
	 * @param item
	 *            the item to set
	 */
	public void setItem(Item item) {
		this.target = item;
	}
	

	/**
	 * Return the content values used to create a db entry
	 */
	public ContentValues getContentValues() {

		ContentValues cv = new ContentValues();
		cv.put("comments",
				this.getComments());
		// The updated time is stored as epoch milliseconds and left out when unset, so an update
		// built from these values keeps the stored time.
		if (this.getUpdated() != null) {
			cv.put("updated",
					this.getUpdated().getTime());
		}
		// Requires a target item; with none set this line throws a NullPointerException.
		cv.put("item_id",
				this.target.getId());
		cv.put("rating",
				this.getRating());
		cv.put("rating_id",
				this.getId());
		if (this.getSource() != null) {
			cv.put("user_id", this
					.getSource().getId());
		}

		return cv;
	}

	/**
	 * Also reads the target's id, so it needs an item set.
	 */
	@Override
	public String toString() {
		return "ItemRating{" +
				"target=" + target +
				", itemId='" + target.getId() + '\'' +
				", rating=" + rating +
				", source=" + source +
				", comments='" + comments + '\'' +
				", id ='" + id + '\'' +
				'}';
	}
}
