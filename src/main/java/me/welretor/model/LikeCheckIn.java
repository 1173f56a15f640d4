/*
 * Records a user's like of a check-in with its time, and converts lists of these to and from JSON
 * with a Gson supplied by the caller. Equality and hash code both combine the base class result
 * with the same four fields, so objects that compare equal also hash alike.
 */
package me.welretor.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LikeCheckIn extends BaseModel {

	/**
	 * The anonymous TypeToken subclass keeps the generic type List<LikeCheckIn>, so Gson builds
	 * LikeCheckIn elements instead of generic maps.
	 */
	public static List<LikeCheckIn> createLikeList(String likeJsonString, Gson gson) {
		// list <-- object
		return gson.fromJson(likeJsonString, new TypeToken<List<LikeCheckIn>>() {
		}.getType());
	}

	/**
	 * Copies the given list into a new ArrayList before serializing; synchronizing on the class
	 * lets only one call run at a time.
	 */
	public static synchronized String createLikeListJson(List<LikeCheckIn> likes, Gson gson) {
		List<LikeCheckIn> likeCheckInList = new ArrayList<LikeCheckIn>();
		likeCheckInList.addAll(likes);
		String jsonString = gson.toJson(likeCheckInList);
		return jsonString;
	}

	private static final long serialVersionUID = 1L;
	private String checkInId;
	private String userId;
	private User user;
	private Date created;

	/**
	 * @return the checkInId
	 */
	public String getCheckInId() {
		return checkInId;
	}

	/**
	 * @param checkInId
	 *            the checkInId to set
	 */
	public void setCheckInId(String checkInId) {
		this.checkInId = checkInId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * @return the created
	 */
	public Date getCreated() {
		return created;
	}

	/**
	 * @param created
	 *            the created to set
	 */
	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * Check for equality
	 */
	@Override
	public boolean equals(Object obj) {

		boolean result = false;

		// Equality needs the base class check to pass and then the check-in id, user id, user and
		// creation time all to match.
		if (super.equals(obj)) {
			LikeCheckIn test = (LikeCheckIn) obj;

			result = ObjectUtils.isEqual(checkInId, test.checkInId) && 
					ObjectUtils.isEqual(userId, test.userId)
					&& ObjectUtils.isEqual(user, test.user)
					&& ObjectUtils.isEqual(created, test.created);

		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder(this.getClass().getName());

		str.append(" [");
		str.append(" checkInId='").append(this.checkInId).append("'");
		str.append(" userId='").append(this.userId).append("'");
		str.append(" user='").append(this.user).append("'");
		str.append(" created='").append(this.created).append("'");
		str.append(" ]");

		return str.toString();

	}

    /**
     * Hash code override to ensure equals works as expected.
     */
    @Override
    public int hashCode() {
        // Starts from the base hash and folds in each field with multiplier 31, using 0 for a null
        // field; a null check-in id makes the first step 31 times the base hash.
        int result = super.hashCode();
        result = 31 * result + (checkInId != null ? checkInId.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (created != null ? created.hashCode() : 0);
        return result;
    }
}
