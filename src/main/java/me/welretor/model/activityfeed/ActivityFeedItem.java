/*
 * Holds one activity feed entry and moves it between the app model and a local content-provider
 * table. The Cursor constructor rebuilds an item by reading columns by position and decoding JSON
 * text columns with the given Gson. getContentValues writes the same data under column names, so
 * both must follow one table layout. save turns the item into a batch of provider operations,
 * applies it and notifies observers, while the other helpers derive display state from the held
 * lists.
 */
package me.welretor.model.activityfeed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.model.BaseModel;
import me.welretor.model.CheckInAssociation;
import me.welretor.model.CheckInAssociations;
import me.welretor.model.CheckinComment;
import me.welretor.model.Image;
import me.welretor.model.LikeCheckIn;
import me.welretor.model.TargetedOffer;
import me.welretor.model.User;
import me.welretor.util.DDLog;
import me.welretor.util.MetadataTagListHelper;

import org.apache.commons.lang3.StringUtils;

public class ActivityFeedItem extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String mappingId;
	private User source;
	/**
	 * Persisted as its ordinal and restored by index, so reordering ActivityType changes what
	 * stored rows mean.
	 */
	private ActivityType type;
	private ActivityTarget target;
	private String verb;
	private List<CallToAction> callToAction;
	private List<CheckinComment> comments;
	private List<LikeCheckIn> likes;
	private List<Image> images;
	private List<CheckInAssociation> associations;
	private ActivityContext activityContext;
	private List<MetadataTag> metadataTags;
	private List<TargetedOffer> offers;
	private Date created;
	private String notes;
	private String activityGroupId;
	private boolean isPromoted;
	
	public ActivityFeedItem() {}

	/**
	 * When Utils.isSoepEnabled() is false the id gets a CHK- prefix, so "42" becomes "CHK-42";
	 * otherwise the check-in id is returned unchanged.
	 */
	public static String createActivityIdFromCheckinId(String checkinId) {
		String id = checkinId;
		if(!Utils.isSoepEnabled()) {
			id = "CHK-"+checkinId;
		} 
		return id;
	}
	
	public List<CheckInAssociation> getAssociations() {
		return associations;
	}

	public void setAssociations(List<CheckInAssociation> associations) {
		this.associations = associations;
	}

	public String getActivityId() {
		return id;
	}

	public void setActivityId(String activityId) {
		this.id = activityId;
	}

	public String getMappingId() {
		return mappingId;
	}

	public void setMappingId(String mappingId) {
		this.mappingId = mappingId;
	}

	public User getSource() {
		return source;
	}

	public void setSource(User source) {
		this.source = source;
	}

	public ActivityType getType() {
		return type;
	}

	public void setType(ActivityType type) {
		this.type = type;
	}

	public ActivityTarget getTarget() {
		return target;
	}

	public void setTarget(ActivityTarget target) {
		this.target = target;
	}

	public String getVerb() {
		return verb;
	}

	public void setVerb(String verb) {
		this.verb = verb;
	}

	public List<CallToAction> getCallToAction() {
		return callToAction;
	}

	public void setCallToAction(List<CallToAction> callToAction) {
		this.callToAction = callToAction;
	}

	public List<CheckinComment> getComments() {
		return comments;
	}

	public void setComments(List<CheckinComment> comments) {
		this.comments = comments;
	}

	public List<LikeCheckIn> getLikes() {
		return likes;
	}

	public void setLikes(List<LikeCheckIn> likes) {
		this.likes = likes;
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

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public ActivityContext getActivityContext() {
		return activityContext;
	}

	public void setActivityContext(ActivityContext activityContext) {
		this.activityContext = activityContext;
	}

	public String getActivityGroupId() {
		return activityGroupId;
	}

	public void setActivityGroupId(String activityGroupId) {
		this.activityGroupId = activityGroupId;
	}

	public List<MetadataTag> getMetadataTags() {
		return metadataTags;
	}

	public void setMetadataTags(List<MetadataTag> metadataTags) {
		this.metadataTags = metadataTags;
	}
	
	public boolean isCheckinAssociationsVisible() {
		return associations != null && !associations.isEmpty();
	}
	
	
	/**
	 * True with a single like or comment, whereas isLikesAndCommentPanelVisible stays false for
	 * one or two comments and no likes, so the two checks can disagree.
	 */
	public boolean hasCommentsOrLikes() {
		return (likes != null && !likes.isEmpty()) || (comments != null && !comments.isEmpty()); 
	}
	
	
	/**
	 * True only when there is at least one like or more than two comments.
	 */
	public boolean isLikesAndCommentPanelVisible() {
		return getLikesandCommentDisplayText().length() > 0;
	}
	
	
	/**
	 * Puts the localized "and" string between the parts only when both exist; 2 likes and 4
	 * comments give "2 ", the likes string, the "and" string, then "2 " and the more-comments
	 * string. Returns an empty string, never null, when neither part applies.
	 */
	public String getLikesandCommentDisplayText() {
		StringBuilder likeAndCommentTextBuilder = new StringBuilder();
		String likeNumberDisplay = getLikesNumberDisplay();
		String commentNumberDisplay = getCommentNumberDisplay();
		
		boolean hasLikes = false;
		if(likeNumberDisplay != null) {
			hasLikes = true;
			likeAndCommentTextBuilder.append(likeNumberDisplay);
		}
		
		if (commentNumberDisplay != null) {
			if (hasLikes) {
				// Write "and"
				likeAndCommentTextBuilder.append(" ").append(WelreTorApplication.getInstance().getString(R.string.and)).append(" ");
			}
			likeAndCommentTextBuilder.append(commentNumberDisplay);
		}
		
		return likeAndCommentTextBuilder.toString();
	}
	
	/**
	 * Counts comments beyond the first two: up to 2 give null, exactly 3 gives the single-comment
	 * resource padded with spaces, and 5 gives "3 " plus the plural resource.
	 */
	private String getCommentNumberDisplay() {
		if(comments != null && !comments.isEmpty()) {
			if(comments.size() > 2) {
				if(comments.size() == 3) {
					 return " "+WelreTorApplication.getInstance().getString(R.string._1_more_comment)+" ";
				} else {
					return (comments.size() - 2) + " "+WelreTorApplication.getInstance().getString(R.string.more_comments);
				}
			}
		}
		return null;
	}
	
	/**
	 * Null for no likes, the singular resource with a leading space for one, otherwise the count
	 * plus the plural resource, e.g. "4 " and that string.
	 */
	private String getLikesNumberDisplay() {
		if(likes != null && !likes.isEmpty()) {
			if(likes.size() == 1)
				return " "+WelreTorApplication.getInstance().getString(R.string._1_like);
			else
				return likes.size() + " "+WelreTorApplication.getInstance().getString(R.string.likes);
		}
		return null;
	}

	/**
	 * Positions here must match the table's projection, and ActivityTarget(Cursor) reads 10 to 17.
	 * A JsonSyntaxException or SQLException is only logged, so fields after the failing step keep
	 * their defaults.
	 */
	public ActivityFeedItem(Cursor c, Gson gson) {
		try {
			id = c.getString(1);
			mappingId = c.getString(8);
			activityGroupId = c.getString(22);

			User u = new User();
			u.setId(c.getString(25));
			u.setFirstName(c.getString(26));
			u.setLastName(c.getString(28));
			u.setImageUrl(c.getString(27));
			source = u;

			// An ordinal past the last constant becomes UNKNOWN; a stored 2 gives ITEM_RATED.
			int typeInt = c.getInt(18);
			type =  typeInt < ActivityType.values().length ? ActivityType.values()[typeInt] : ActivityType.UNKNOWN;
			// Looked up by name, unlike the other columns; without a non-blank target_id the
			// target stays null.
			if (StringUtils.isNotBlank(c.getString(c.getColumnIndex("target_id")))) {
				target =  new ActivityTarget(c);
			}
			verb = c.getString(19);

			String callTOActionDb = c.getString(2);
			// Each JSON column is decoded only when non-empty, so an empty column leaves its field
			// null rather than an empty list.
			if(!StringUtils.isEmpty(callTOActionDb)) {
				callToAction = gson.fromJson(callTOActionDb, (new TypeToken<List<CallToAction>>(){}).getType());
			}

			String commentsDb = c.getString(4);
			if(!StringUtils.isEmpty(commentsDb)) {
				comments = CheckinComment.createCommentList(commentsDb, gson);
			}

			String likesDb = c.getString(7);
			if(!StringUtils.isEmpty(likesDb)) {
				likes = LikeCheckIn.createLikeList(likesDb, gson);
			}

			String imagesDb = c.getString(6);
			if(!StringUtils.isEmpty(imagesDb)) {
				images = Image.createImageList(imagesDb, gson);
			}

			String associationDb = c.getString(3);
			if(!StringUtils.isEmpty(associationDb)) {
				associations = CheckInAssociations.createLikeList(associationDb, gson);
			}

			String activityContextDb = c.getString(20);
			if(!StringUtils.isEmpty(activityContextDb)) {
				activityContext = gson.fromJson(activityContextDb, (new TypeToken<ActivityContext>(){}).getType());
			}

			String metadataTagsDb = c.getString(31);
			if(!StringUtils.isEmpty(metadataTagsDb)) {
				metadataTags = MetadataTagListHelper.createMetadataTagList(metadataTagsDb, gson);
			}

			String offersDB = c.getString(32);
			if(!StringUtils.isEmpty(offersDB)) {
				offers = TargetedOffer.createTargetedOfferList(offersDB, gson);
			}

			created = new Date(c.getLong(5));

			notes = c.getString(21);
			isPromoted = c.getInt(24) == 1;
		}
		catch (JsonSyntaxException e) {
			DDLog.e("Problems parsing json", e);
		}
		catch (SQLException e) {
			DDLog.e("Problems with feed", e);
		}
	}

	/**
	 * created and type must be set, since their getters are dereferenced unchecked. List columns
	 * are added only for non-empty lists, so an empty list leaves its key out, and only the source
	 * user's id is written.
	 */
	public synchronized ContentValues getContentValues(Gson gson) {
		ContentValues cv = new ContentValues();
		cv.put("activity_id", getActivityId());
		// A blank group id falls back to the activity id, so item A without a group is stored with
		// group A.
		if(StringUtils.isNotBlank(getActivityGroupId()))
			cv.put("activity_group_id", getActivityGroupId());
		else
			cv.put("activity_group_id", getActivityId());
		// Written even for a null list; Gson then emits the text null, which the Cursor
		// constructor decodes back to null.
		cv.put("call_to_action", gson.toJson(getCallToAction()));
		cv.put("created", getCreated().getTime());
		cv.put("mapping_id", getMappingId());
		if(getTarget() != null) {
			cv.put("target_description", getTarget().getDescription());
			cv.put("target_id", getTarget().getId());
			cv.put("target_image_url", getTarget().getImageUrl());
			cv.put("target_name", getTarget().getName());
			cv.put("target_data_type", getTarget().getDataType());
			cv.put("target_fact", getTarget().getFact());
			cv.put("target_fact_type", getTarget().getFactType());
			cv.put("target_item_type", getTarget().getItemType());
		}
		cv.put("type", getType().ordinal());
		cv.put("verb", getVerb());
		cv.put("activity_context", gson.toJson(getActivityContext()));
		cv.put("notes", getNotes());
		cv.put("is_promoted", isPromoted());
		int hasUserLikedCurrentAction = 0;
		// Only the first call to action sets the flag; no actions or a null first action give 0.
		if(getCallToAction() != null && !getCallToAction().isEmpty()) {
			CallToAction action = getCallToAction().get(0);
			if(action != null) {
				hasUserLikedCurrentAction = action.isHasCurrentUserPerformedAction() ? 1 : 0;
			}
		}

		cv.put("has_user_performed_current_action", hasUserLikedCurrentAction);
		
		if(getImages() != null && !getImages().isEmpty()) {
			cv.put("images", Image.createImageListJson(getImages(), gson));
		}
		if(getComments() != null && !getComments().isEmpty()) {
			cv.put("comments", CheckinComment.createCommentListJson(getComments(), gson));
		}
		if(getLikes() != null && !getLikes().isEmpty()) {
			cv.put("likes", LikeCheckIn.createLikeListJson(getLikes(), gson));
		}
		if(getAssociations() != null && !getAssociations().isEmpty()) {
			cv.put("checkin_associations", CheckInAssociations.createCheckinAssociationListJson(getAssociations(),gson));
		}

		if(getSource() != null) {
			cv.put("source_user_id", getSource().getId());
		}
		if(getMetadataTags() != null && !getMetadataTags().isEmpty()) {
			cv.put("metadatatags", MetadataTagListHelper.createMetadataTagListJson(getMetadataTags(), gson));
		}
		if(getTargetedOffers() != null && !getTargetedOffers().isEmpty()) {
			cv.put("offers", TargetedOffer.createTargetedOfferListJson(getTargetedOffers(), gson));
		}
		return cv;
	}

	public boolean isPromoted() {
		return isPromoted;
	}

	public void setPromoted(boolean isPromoted) {
		this.isPromoted = isPromoted;
	}
	
	/**
	 * Promoted, with a non-blank id lacking the PRM prefix: id "PRM-7" gives false, id "X1" gives
	 * true.
	 */
	public boolean isTargetedAd() {
		return isPromoted && StringUtils.isNotBlank(id) && !id.startsWith("PRM");
	}


	/**
	 * Needs both an image and non-blank notes; either alone gives false.
	 */
	public boolean hasPhotoComment() {
		return (getImages() != null && !getImages().isEmpty()) && StringUtils.isNotBlank(getNotes());
	}

	/**
	 * The result of parseActivityFeedItem must be an ArrayList for the cast. Batch failures
	 * propagate, and observers of this activity's URI are notified only after applyBatch returns.
	 */
	public void save(Context ctx) throws IOException, RemoteException, OperationApplicationException {
		ContentResolver cr = ctx.getContentResolver();
		RemoteContentHandler rch = new RemoteContentHandler();

		String mAuthority = ctx.getResources().getString(R.string.provider_authority);
		cr.applyBatch(mAuthority, (ArrayList<ContentProviderOperation>) rch.parseActivityFeedItem(this));

		cr.notifyChange(ActivityTable.buildbyActivityId(this.getActivityId()), null);
	}

	public List<TargetedOffer> getTargetedOffers() {
		return offers;
	}

	public void setTargetedOffers(List<TargetedOffer> offers) {
		this.offers = offers;
	}
}
