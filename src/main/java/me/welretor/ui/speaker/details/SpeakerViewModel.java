package me.welretor.ui.speaker.details;

import android.database.Cursor;

import java.io.Serializable;

import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.StringUtils;

/**
 * Data of a speaker (an item of a speakers list) for the speaker page and its tabs.
 */
public class SpeakerViewModel implements Serializable {

	/**
	 * Kept fixed so that serialized instances of this class still read back after the fields
	 * change.
	 */
	private static final long serialVersionUID = 1L;
	private static final String TWITTER_URL = "https://twitter.com/";

	private String mItemId;
	private String mName;
	private String mTitle;
	private String mCompany;
	private String mDescription;
	private String mImageUrl;
	private String mWebsite;
	private String mFacebook;
	private String mTwitter;
	private String mLinkedIn;
	private String mConnectedUserId;

	/**
	 * The line under a speaker's name: "title, company", or whichever of the two is given.
	 */
	public static String createSpeakerTitleText(String title, String company) {
		boolean hasTitle = StringUtils.isNotBlank(title);
		boolean hasCompany = StringUtils.isNotBlank(company);
		if (hasTitle && hasCompany) {
			// Example: title " CTO " and company " Labs " give "CTO, Labs".
			return title.trim() + ", " + company.trim();
		} else if (hasTitle) {
			return title.trim();
		} else if (hasCompany) {
			return company.trim();
		}
		// Both are null or blank, so the result is the empty string, never null.
		return "";
	}

	/**
	 * @param cursor a row of an {@link UtilCursor.IItemsQuery} query
	 */
	static SpeakerViewModel createFromItemCursor(Cursor cursor) {
		SpeakerViewModel model = new SpeakerViewModel();
		// Each column is read by its IItemsQuery index. The cursor must already be positioned on a
		// row.
		model.mItemId = cursor.getString(UtilCursor.IItemsQuery.ID);
		model.mName = cursor.getString(UtilCursor.IItemsQuery.NAME);
		model.mTitle = cursor.getString(UtilCursor.IItemsQuery.TITLE);
		model.mCompany = cursor.getString(UtilCursor.IItemsQuery.COMPANY);
		model.mDescription = cursor.getString(UtilCursor.IItemsQuery.DESCRIPTION);
		model.mImageUrl = cursor.getString(UtilCursor.IItemsQuery.IMAGE_URL);
		model.mWebsite = cursor.getString(UtilCursor.IItemsQuery.WEBSITE);
		model.mFacebook = cursor.getString(UtilCursor.IItemsQuery.FACEBOOK);
		model.mTwitter = cursor.getString(UtilCursor.IItemsQuery.TWITTER);
		model.mLinkedIn = cursor.getString(UtilCursor.IItemsQuery.LINKEDIN);
		model.mConnectedUserId = cursor.getString(UtilCursor.IItemsQuery.CONNECTED_USER_ID);
		return model;
	}

	public String getItemId() {
		return mItemId;
	}

	public String getName() {
		return mName;
	}

	public String getTitleText() {
		return createSpeakerTitleText(mTitle, mCompany);
	}

	public String getDescription() {
		return mDescription;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getWebsite() {
		return mWebsite;
	}

	public String getFacebook() {
		return mFacebook;
	}

	public String getTwitter() {
		return mTwitter;
	}

	/**
	 * @return the speaker's Twitter page: the handle (with or without its @) on twitter.com, or the
	 * given address when it already is one
	 */
	public String getTwitterUrl() {
		if (StringUtils.isBlank(mTwitter)) {
			// Null, not empty, when no handle is set, so callers must check for it.
			return null;
		}
		String twitter = mTwitter.trim();
		// A full address is returned as given. Only the scheme is checked, not the host.
		if (twitter.startsWith("http://") || twitter.startsWith("https://")) {
			return twitter;
		}
		return TWITTER_URL + StringUtils.removeStart(twitter, "@");
	}

	public String getLinkedIn() {
		return mLinkedIn;
	}

	public String getConnectedUserId() {
		return mConnectedUserId;
	}
}
