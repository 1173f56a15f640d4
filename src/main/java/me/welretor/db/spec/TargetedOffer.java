/*
 * Maps one row of the targeted_offer table, describing an exhibitor offer with its booth, images,
 * collateral, redemption and disabled flags and an update timestamp. The static initialisation has
 * a fixed order: PROPERTIES is allocated, then TABLE is built around that array, then each column
 * property is created against TABLE, and finally the static block fills the array. The
 * constructors copy values in from a cursor or from ContentValues. The typed accessors each cover
 * one column and return this from setters for chaining. The URI and indexes come from
 * TargetedOfferSpec, whose annotation declares the same table name and unique constraint.
 */
package me.welretor.db.spec;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Index;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

/**
 * <p>
 * Model of targeted exhibitor offer
 */
public class TargetedOffer extends TableModel {

	public static final Uri CONTENT_URI = TargetedOfferSpec.CONTENT_URI;

	/**
	 * Static and never filled here, so every offer shares one empty set of defaults; values added
	 * to it would affect all instances.
	 */
	protected static final ContentValues defaultValues = new ContentValues();

	/**
	 * Holds exactly sixteen entries, matching the sixteen properties assigned in the static block;
	 * a new column needs a larger size and its own slot.
	 */
	public static final Property<?>[] PROPERTIES = new Property<?>[16];

	/**
	 * Offers are keyed by offerID: inserting a row whose offerID already exists makes SQLite
	 * delete the old row and store the new one, so repeated syncs of one offer overwrite rather
	 * than duplicate.
	 */
	public static final Table TABLE = new Table(TargetedOffer.class, PROPERTIES, "targeted_offer", null, " unique (offerID) on conflict replace");

	public static final Property.LongProperty ID = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

	/**
	 * offerID, exhibitorID and exhibitorItemID are the only not-null columns, so an insert missing
	 * any of them fails in SQLite.
	 */
	public static final Property.StringProperty OFFER_I_D = new Property.StringProperty(TABLE, "offerID", "not null");

	public static final Property.StringProperty EXHIBITOR_I_D = new Property.StringProperty(TABLE, "exhibitorID", "not null");

	public static final Property.StringProperty EXHIBITOR_ITEM_I_D = new Property.StringProperty(TABLE, "exhibitorItemID", "not null");

	public static final Property.StringProperty EXHIBITOR_LOGO_URL = new Property.StringProperty(TABLE, "exhibitorLogoUrl");

	public static final Property.StringProperty BOOTH_NAME = new Property.StringProperty(TABLE, "boothName");

	public static final Property.StringProperty EXHIBITOR_NAME = new Property.StringProperty(TABLE, "exhibitorName");

	public static final Property.StringProperty APPLICATION_I_D = new Property.StringProperty(TABLE, "applicationID");

	public static final Property.StringProperty NAME = new Property.StringProperty(TABLE, "name");

	public static final Property.StringProperty DESCRIPTION = new Property.StringProperty(TABLE, "description");

	public static final Property.StringProperty IMAGE_U_R_L = new Property.StringProperty(TABLE, "imageURL");

	/**
	 * REDEEMED and IS_DISABLED are boolean columns, and their accessors return a boxed Boolean.
	 */
	public static final Property.BooleanProperty REDEEMED = new Property.BooleanProperty(TABLE, "redeemed");

	public static final Property.BooleanProperty IS_DISABLED = new Property.BooleanProperty(TABLE, "isDisabled");

	public static final Property.StringProperty COLLATERAL_I_D = new Property.StringProperty(TABLE, "collateralID");

	public static final Property.StringProperty COLLATERAL_U_R_L = new Property.StringProperty(TABLE, "collateralURL");

	/**
	 * A numeric timestamp, unlike the text updatedAt column of the notes table.
	 */
	public static final Property.LongProperty UPDATED_AT = new Property.LongProperty(TABLE, "updatedAt");

	static {
		// Runs once every property has been created; index positions fix column order, with _id
		// first and updatedAt last at index 15.
		TABLE.setIdProperty(ID);
		PROPERTIES[0] = ID;
		PROPERTIES[1] = OFFER_I_D;
		PROPERTIES[2] = EXHIBITOR_I_D;
		PROPERTIES[3] = EXHIBITOR_ITEM_I_D;
		PROPERTIES[4] = EXHIBITOR_LOGO_URL;
		PROPERTIES[5] = BOOTH_NAME;
		PROPERTIES[6] = EXHIBITOR_NAME;
		PROPERTIES[7] = APPLICATION_I_D;
		PROPERTIES[8] = NAME;
		PROPERTIES[9] = DESCRIPTION;
		PROPERTIES[10] = IMAGE_U_R_L;
		PROPERTIES[11] = REDEEMED;
		PROPERTIES[12] = IS_DISABLED;
		PROPERTIES[13] = COLLATERAL_I_D;
		PROPERTIES[14] = COLLATERAL_U_R_L;
		PROPERTIES[15] = UPDATED_AT;
	}

	/**
	 * Supplies the Parcelable creator that getCreator hands back, so offers can be passed in
	 * Android parcels.
	 */
	public static final Parcelable.Creator<TargetedOffer> CREATOR = new AbstractModel.ModelCreator<>(TargetedOffer.class);

	/**
	 * default constructor
	 */
	public TargetedOffer() {
		super();
	}

	/**
	 * construct from a cursor
	 * 
	 * @param cursor a cursor to read values from
	 */
	public TargetedOffer(SquidCursor<TargetedOffer> cursor) {
		this();
		readPropertiesFromCursor(cursor);
	}

	/**
	 * construct from a ContentValues instance
	 * 
	 * @param values a ContentValues instance to read from
	 */
	public TargetedOffer(ContentValues values) {
		// Uses every entry in PROPERTIES, so all sixteen columns are read from values.
		this(values, PROPERTIES);
	}

	/**
	 * construct from a ContentValues instance, specifying exactly which values
	 * to read.
	 * 
	 * @param values a ContentValues instance to read from
	 * @param properties which values from the ContentValues to read
	 */
	public TargetedOffer(ContentValues values, Property<?>... properties) {
		this();
		readPropertiesFromContentValues(values, properties);
	}

	@Override
	public ContentValues getDefaultValues() {
		return defaultValues;
	}

	@Override
	protected Parcelable.Creator<? extends AbstractModel> getCreator() {
		return CREATOR;
	}

	@Override
	public TargetedOffer clone() {
		return (TargetedOffer) super.clone();
	}

	public String getOfferID() {
		return get(OFFER_I_D);
	}

	public TargetedOffer setOfferID(String offerID) {
		set(OFFER_I_D, offerID);
		return this;
	}

	public String getExhibitorID() {
		return get(EXHIBITOR_I_D);
	}

	public TargetedOffer setExhibitorID(String exhibitorID) {
		set(EXHIBITOR_I_D, exhibitorID);
		return this;
	}

	public String getExhibitorItemID() {
		return get(EXHIBITOR_ITEM_I_D);
	}

	public TargetedOffer setExhibitorItemID(String exhibitorItemID) {
		set(EXHIBITOR_ITEM_I_D, exhibitorItemID);
		return this;
	}

	public String getExhibitorLogoUrl() {
		return get(EXHIBITOR_LOGO_URL);
	}

	public TargetedOffer setExhibitorLogoUrl(String exhibitorLogoUrl) {
		set(EXHIBITOR_LOGO_URL, exhibitorLogoUrl);
		return this;
	}

	public String getBoothName() {
		return get(BOOTH_NAME);
	}

	public TargetedOffer setBoothName(String boothName) {
		set(BOOTH_NAME, boothName);
		return this;
	}

	public String getExhibitorName() {
		return get(EXHIBITOR_NAME);
	}

	public TargetedOffer setExhibitorName(String exhibitorName) {
		set(EXHIBITOR_NAME, exhibitorName);
		return this;
	}

	public String getApplicationID() {
		return get(APPLICATION_I_D);
	}

	public TargetedOffer setApplicationID(String applicationID) {
		set(APPLICATION_I_D, applicationID);
		return this;
	}

	public String getName() {
		return get(NAME);
	}

	public TargetedOffer setName(String name) {
		set(NAME, name);
		return this;
	}

	public String getDescription() {
		return get(DESCRIPTION);
	}

	public TargetedOffer setDescription(String description) {
		set(DESCRIPTION, description);
		return this;
	}

	public String getImageURL() {
		return get(IMAGE_U_R_L);
	}

	public TargetedOffer setImageURL(String imageURL) {
		set(IMAGE_U_R_L, imageURL);
		return this;
	}

	public Boolean isRedeemed() {
		return get(REDEEMED);
	}

	/**
	 * Writes the REDEEMED column despite the Is in the setter name; isRedeemed reads it back.
	 */
	public TargetedOffer setIsRedeemed(Boolean isRedeemed) {
		set(REDEEMED, isRedeemed);
		return this;
	}

	/**
	 * Returns the boxed value, so callers that unbox it should handle a null result.
	 */
	public Boolean isDisabled() {
		return get(IS_DISABLED);
	}

	public TargetedOffer setIsDisabled(Boolean isDisabled) {
		set(IS_DISABLED, isDisabled);
		return this;
	}

	public String getCollateralID() {
		return get(COLLATERAL_I_D);
	}

	public TargetedOffer setCollateralID(String collateralID) {
		set(COLLATERAL_I_D, collateralID);
		return this;
	}

	public String getCollateralURL() {
		return get(COLLATERAL_U_R_L);
	}

	public TargetedOffer setCollateralURL(String collateralURL) {
		set(COLLATERAL_U_R_L, collateralURL);
		return this;
	}

	public Long getUpdatedAt() {
		return get(UPDATED_AT);
	}

	public TargetedOffer setUpdatedAt(Long updatedAt) {
		set(UPDATED_AT, updatedAt);
		return this;
	}

	/**
	 * Overridden only to narrow the return type to TargetedOffer, keeping setId usable in a setter
	 * chain.
	 */
	@Override
	public TargetedOffer setId(long id) {
		super.setId(id);
		return this;
	}

	@Override
	public Property.LongProperty getIdProperty() {
		return ID;
	}

	/**
	 * Returns the single offerID index built by TargetedOfferSpec.indexes().
	 */
	public static Index[] indexes() {
		return TargetedOfferSpec.indexes();
	}

}
