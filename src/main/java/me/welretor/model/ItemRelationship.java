package me.welretor.model;

import android.content.ContentValues;

public class ItemRelationship extends BaseModel {
	/**
	 * These hold the same strings as ItemRelationShipType.SESSION_TO_EXHIBITOR and
	 * SESSION_TO_SPEAKERS, so a type set from either set of constants matches the other.
	 */
	public static final String SESSION_TO_EXHIBITOR = "SessionToExhibitor";
	public static final String SESSION_TO_SPEAKER = "SessionToSpeaker";
	private static final long serialVersionUID = -2555134680144022495L;

	private String sourceItemId;
	private String targetItemId;
	private String type;

	// Kinds of relationship between two items
	public interface ItemRelationShipType {
		// Session -> speaker
		public final static String SESSION_TO_SPEAKERS = "SessionToSpeaker";
		
		// Exhibitor -> speaker
		public final static String EXHIBITOR_TO_SPEAKER = "ExhibitorToSpeaker";
		
		// Session -> exhibitor
		public final static String SESSION_TO_EXHIBITOR = "SessionToExhibitor";
	}
	
	/**
	 * @return the sourceItemId
	 */
	public String getSourceItemId() {
		return sourceItemId;
	}
	/**
	 * @param sourceItemId the sourceItemId to set
	 */
	public void setSourceItemId(String sourceItemId) {
		this.sourceItemId = sourceItemId;
	}
	/**
	 * @return the targetItemId
	 */
	public String getTargetItemId() {
		return targetItemId;
	}
	/**
	 * @param targetItemId the targetItemId to set
	 */
	public void setTargetItemId(String targetItemId) {
		this.targetItemId = targetItemId;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Return the content values used to create a db entry
	 */
	public ContentValues makeContentValues() {

		// Only the id, both item ids and the type are written. The type is stored as given, with
		// no check against the known relationship kinds.
		ContentValues cv = new ContentValues();
		cv.put("item_relationship_id", this.getId());
		cv.put("source_item_id", this.sourceItemId);
		cv.put("target_item_id",
				this.targetItemId);
		cv.put("item_relationship_type", this.type);

		return cv;
	}

	@Override
	public String toString() {
		// The id is left out of this text.
		StringBuilder builder = new StringBuilder();
		builder.append("ItemRelationships [");
		builder.append("sourceItemId=" + sourceItemId);
		builder.append(", targetItemId=" + targetItemId);
		builder.append(", type=" + type);
		builder.append("]");
		return builder.toString();
	}


}
