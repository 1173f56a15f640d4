/*
 * Maps rows of the attendee_scan table to Java objects through SquidB. Static Property objects
 * name each column, and the static block puts them in PROPERTIES in column order. TABLE ties that
 * array to the table name and to its rule that scanId is unique. An instance holds column values,
 * read either from a cursor row or from ContentValues. The typed getters and setters go through
 * the base class get/set, and each setter returns this so that calls can be chained.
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
import com.yahoo.squidb.sql.Property.IntegerProperty;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;

/**
 * Attendee Scans Model
 */
public class AttendeeScan extends TableModel {

  public static final Uri CONTENT_URI = AttendeeScanSpec.CONTENT_URI;
  /** All TableModelSpec properties are included in this array */
  public static final Property<?>[] PROPERTIES = new Property<?>[10];

  /**
   * TABLE gets the array reference before the array is filled. With "on conflict replace", an
   * insert that repeats an existing scanId makes SQLite delete the old row and keep the new one.
   */
  public static final Table TABLE = new Table(AttendeeScan.class, PROPERTIES, "attendee_scan", null, " unique (scanId) on conflict replace");

  /**
   * The row id is an autoincrementing primary key, and the static block registers it as the
   * table's id property.
   */
  public static final LongProperty ID = new LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

  public static final StringProperty SCAN_ID = new StringProperty(TABLE, "scanId");

  public static final StringProperty EVENT_ID = new StringProperty(TABLE, "eventId");

  public static final StringProperty SYNC_ID = new StringProperty(TABLE, "syncId");

  public static final StringProperty IDENTIFIER = new StringProperty(TABLE, "identifier");

  public static final StringProperty SESSION_ID = new StringProperty(TABLE, "sessionId");

  public static final StringProperty SCANNED_TEXT = new StringProperty(TABLE, "scannedText");

  public static final StringProperty SCANNED_USER_ID = new StringProperty(TABLE, "scannedUserId");

  public static final LongProperty UPDATED_AT = new LongProperty(TABLE, "updatedAt");

  public static final IntegerProperty SYNC_STATUS = new IntegerProperty(TABLE, "syncStatus");

  static {
    // Static initializers run in textual order, so every property field above is already non-null
    // when it is stored. The array index of each property matches the column order.
    TABLE.setIdProperty(ID);
    PROPERTIES[0] = ID;
    PROPERTIES[1] = SCAN_ID;
    PROPERTIES[2] = EVENT_ID;
    PROPERTIES[3] = SYNC_ID;
    PROPERTIES[4] = IDENTIFIER;
    PROPERTIES[5] = SESSION_ID;
    PROPERTIES[6] = SCANNED_TEXT;
    PROPERTIES[7] = SCANNED_USER_ID;
    PROPERTIES[8] = UPDATED_AT;
    PROPERTIES[9] = SYNC_STATUS;
  }

  /**
   * This is empty, so no column gets a default value. The one static instance is shared by every
   * AttendeeScan, so changing it changes the defaults for all of them.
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

  public AttendeeScan() {
    super();
  }

  /**
  * Construct a new model object by reading its values from the current row of a cursor created by
  * querying its table
  *
  * @param cursor SquidCursor pointing to the instance to read
  */
  public AttendeeScan(SquidCursor<AttendeeScan> cursor) {
    // The base constructor runs first, so the model is set up before the row's values are copied
    // from the cursor's current position.
    this();
    readPropertiesFromCursor(cursor);
  }

  /**
   * Construct a new model object using existing ContentValues data
   * @param values a set of column values to initialize the object with
   */
  public AttendeeScan(ContentValues values) {
    // Passing PROPERTIES reads every column, from _id through syncStatus, out of the given values.
    this(values, PROPERTIES);
  }

  /**
   * Construct a new model object using existing ContentValues data
   * @param values a set of column values to initialize the object with
   * @param setProperties the properties defined in <code>values</code> to read into the model
   */
  public AttendeeScan(ContentValues values, Property<?>... setProperties) {
    this();
    // Only the listed properties are copied; other keys in values are ignored.
    readPropertiesFromContentValues(values, setProperties);
  }

  @Override
  public AttendeeScan clone() {
    // The covariant return type lets callers skip the cast; the copy itself comes from the base
    // class clone.
    return (AttendeeScan) super.clone();
  }

  public String getScanId() {
    return get(SCAN_ID);
  }

  public AttendeeScan setScanId(String scanId) {
    set(SCAN_ID, scanId);
    return this;
  }

  public String getEventId() {
    return get(EVENT_ID);
  }

  public AttendeeScan setEventId(String eventId) {
    set(EVENT_ID, eventId);
    return this;
  }

  public String getSyncId() {
    return get(SYNC_ID);
  }

  public AttendeeScan setSyncId(String syncId) {
    set(SYNC_ID, syncId);
    return this;
  }

  public String getIdentifier() {
    return get(IDENTIFIER);
  }

  public AttendeeScan setIdentifier(String identifier) {
    set(IDENTIFIER, identifier);
    return this;
  }

  public String getSessionId() {
    return get(SESSION_ID);
  }

  public AttendeeScan setSessionId(String sessionId) {
    set(SESSION_ID, sessionId);
    return this;
  }

  public String getScannedText() {
    return get(SCANNED_TEXT);
  }

  public AttendeeScan setScannedText(String scannedText) {
    set(SCANNED_TEXT, scannedText);
    return this;
  }

  public String getScannedUserId() {
    return get(SCANNED_USER_ID);
  }

  public AttendeeScan setScannedUserId(String scannedUserId) {
    set(SCANNED_USER_ID, scannedUserId);
    return this;
  }

  public Long getUpdatedAt() {
    return get(UPDATED_AT);
  }

  public AttendeeScan setUpdatedAt(Long updatedAt) {
    set(UPDATED_AT, updatedAt);
    return this;
  }

  public Integer getSyncStatus() {
    return get(SYNC_STATUS);
  }

  public AttendeeScan setSyncStatus(Integer syncStatus) {
    set(SYNC_STATUS, syncStatus);
    return this;
  }

  @Override
  public AttendeeScan setId(long id) {
    // This override only narrows the return type so that setId can be chained with the other
    // setters.
    super.setId(id);
    return this;
  }

  public static Index[] indexes() {
    // The index definitions live in the spec class, so this returns the scanId index built there.
    return AttendeeScanSpec.indexes();
  }

  @Override
  protected Creator<? extends AbstractModel> getCreator() {
    return CREATOR;
  }

  /**
   * Used by getCreator so that the base class can rebuild AttendeeScan objects from a Parcel.
   */
  public static final Parcelable.Creator<AttendeeScan> CREATOR = new AbstractModel.ModelCreator<>(AttendeeScan.class);

}
