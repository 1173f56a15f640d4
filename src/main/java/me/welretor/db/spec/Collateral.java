package me.welretor.db.spec;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Index;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;

/**
 * Collateral Model
 */
public class Collateral extends TableModel {

  /**
   * Same URI as CollateralSpec.CONTENT_URI.
   */
  public static final Uri CONTENT_URI = CollateralSpec.CONTENT_URI;
  /** All TableModelSpec properties are included in this array */
  public static final Property<?>[] PROPERTIES = new Property<?>[8];

  /**
   * A new row with an existing collateralID deletes the old row, and the replacement gets a new
   * _id.
   */
  public static final Table TABLE = new Table(Collateral.class, PROPERTIES, "collateral", null, " unique (collateralID) on conflict replace");

  public static final LongProperty ID = new LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

  /**
   * With not null, an insert or update that leaves collateralID null fails with a constraint error
   * instead of being stored.
   */
  public static final StringProperty COLLATERAL_I_D = new StringProperty(TABLE, "collateralID", "not null");

  /**
   * exhibitorID has the same not null rule as collateralID.
   */
  public static final StringProperty EXHIBITOR_I_D = new StringProperty(TABLE, "exhibitorID", "not null");

  public static final StringProperty ITEM_ID = new StringProperty(TABLE, "itemId");

  public static final StringProperty NAME = new StringProperty(TABLE, "name");

  public static final StringProperty FILE = new StringProperty(TABLE, "file");

  public static final StringProperty DATA_URL = new StringProperty(TABLE, "dataUrl");

  public static final StringProperty PREVIEW_IMAGE_URL = new StringProperty(TABLE, "previewImageUrl");

  static {
    // The array already held by TABLE is filled here, after the fields exist. Its length of 8 must
    // match the number of entries.
    TABLE.setIdProperty(ID);
    PROPERTIES[0] = ID;
    PROPERTIES[1] = COLLATERAL_I_D;
    PROPERTIES[2] = EXHIBITOR_I_D;
    PROPERTIES[3] = ITEM_ID;
    PROPERTIES[4] = NAME;
    PROPERTIES[5] = FILE;
    PROPERTIES[6] = DATA_URL;
    PROPERTIES[7] = PREVIEW_IMAGE_URL;
  }

  /**
   * This is empty and shared by all instances. Nothing supplies collateralID or exhibitorID, so
   * both must be set before saving.
   */
  protected static final ContentValues defaultValues = new ContentValues();

  @Override
  public Property.LongProperty getIdProperty() {
    return ID;
  }

  @Override
  public ContentValues getDefaultValues() {
    return defaultValues;
  }

  public Collateral() {
    super();
  }

  /**
  * Construct a new model object by reading its values from the current row of a cursor created by
  * querying its table
  *
  * @param cursor SquidCursor pointing to the instance to read
  */
  public Collateral(SquidCursor<Collateral> cursor) {
    this();
    readPropertiesFromCursor(cursor);
  }

  /**
   * Construct a new model object using existing ContentValues data
   * @param values a set of column values to initialize the object with
   */
  public Collateral(ContentValues values) {
    // Reads all eight columns, _id included.
    this(values, PROPERTIES);
  }

  /**
   * Construct a new model object using existing ContentValues data
   * @param values a set of column values to initialize the object with
   * @param setProperties the properties defined in <code>values</code> to read into the model
   */
  public Collateral(ContentValues values, Property<?>... setProperties) {
    this();
    // Only the listed properties are read, and the rest stay unset.
    readPropertiesFromContentValues(values, setProperties);
  }

  @Override
  public Collateral clone() {
    return (Collateral) super.clone();
  }

  public String getCollateralID() {
    return get(COLLATERAL_I_D);
  }

  public Collateral setCollateralID(String collateralID) {
    set(COLLATERAL_I_D, collateralID);
    return this;
  }

  public String getExhibitorID() {
    return get(EXHIBITOR_I_D);
  }

  public Collateral setExhibitorID(String exhibitorID) {
    set(EXHIBITOR_I_D, exhibitorID);
    return this;
  }

  public String getItemId() {
    return get(ITEM_ID);
  }

  public Collateral setItemId(String itemId) {
    set(ITEM_ID, itemId);
    return this;
  }

  public String getName() {
    return get(NAME);
  }

  public Collateral setName(String name) {
    set(NAME, name);
    return this;
  }

  public String getFile() {
    return get(FILE);
  }

  public Collateral setFile(String file) {
    set(FILE, file);
    return this;
  }

  public String getDataUrl() {
    return get(DATA_URL);
  }

  public Collateral setDataUrl(String dataUrl) {
    set(DATA_URL, dataUrl);
    return this;
  }

  public String getPreviewImageUrl() {
    return get(PREVIEW_IMAGE_URL);
  }

  public Collateral setPreviewImageUrl(String previewImageUrl) {
    set(PREVIEW_IMAGE_URL, previewImageUrl);
    return this;
  }

  @Override
  public Collateral setId(long id) {
    super.setId(id);
    return this;
  }

  /**
   * This is computed from file on each call and is not a stored column.
   */
  public String getFileType() {
    return CollateralSpec.getFileType(this);
  }


  public static Index[] indexes() {
    return CollateralSpec.indexes();
  }

  @Override
  protected Creator<? extends AbstractModel> getCreator() {
    return CREATOR;
  }

  /**
   * Returned by getCreator so parcelling rebuilds a Collateral.
   */
  public static final Parcelable.Creator<Collateral> CREATOR = new AbstractModel.ModelCreator<>(Collateral.class);

}
