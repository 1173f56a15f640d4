/*
 * Declares the targeted_offer table: its name, its unique offerID constraint, a content URI that
 * appends targeted_offer to the base content URI, and one private field per column. The fields
 * carry only type and constraint, and the TargetedOffer model exposes matching properties.
 * indexes() builds its index from TargetedOffer.TABLE, so it refers to the model class for its
 * columns.
 */
package me.welretor.db.spec;

import android.net.Uri;

import com.yahoo.squidb.annotations.ColumnSpec;
import com.yahoo.squidb.annotations.TableModelSpec;
import com.yahoo.squidb.sql.Index;

import me.welretor.db.tables.BaseDatabaseTable;

/**
 * TargetedOfferSpec: model spec for targeted exhibitor offers
 */
@TableModelSpec(className = "TargetedOffer", tableName = "targeted_offer", tableConstraint = " unique (offerID) on conflict replace")
public class TargetedOfferSpec {

	/**
	 * Content URI for this Targeted Offer Table
	 */
    public static final Uri CONTENT_URI = BaseDatabaseTable.BASE_CONTENT_URI.buildUpon().appendPath("targeted_offer").build();

	/**
	 * offerID, exhibitorID and exhibitorItemID are the three required columns; the rest may be
	 * left null.
	 */
	@ColumnSpec(constraints = "not null")
	private String offerID;

	// Targeted Exhibitor
	@ColumnSpec(constraints = "not null")
	private String exhibitorID;

	@ColumnSpec(constraints = "not null")
	private String exhibitorItemID;

	private String exhibitorLogoUrl;

	private String boothName;

	private String exhibitorName;

	// Offer details
	private String applicationID;

	private String name;

	private String description;

	private String imageURL;

	/**
	 * Declared as primitives here, while the model's accessors use boxed Boolean and Long.
	 */
	private boolean redeemed;

	private boolean isDisabled;

	private String collateralID;

	private String collateralURL;

	private long updatedAt;

	/**
	 * Builds one index, targeted_offer_id_index, on offerID, which is the column the unique
	 * constraint and its replace rule act on.
	 */
	public static Index[] indexes() {
		return new Index[] {TargetedOffer.TABLE.index("targeted_offer_id_index", TargetedOffer.OFFER_I_D) };
	}

}
