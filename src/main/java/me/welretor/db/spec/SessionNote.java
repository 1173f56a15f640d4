/*
 * Maps one row of the notes table: a title, content, update time and application id attached to a
 * single session. Each column property is created against TABLE and then placed into PROPERTIES by
 * the static block. The constructors fill an instance from a cursor or from ContentValues through
 * those properties. Each getter and setter reads or writes one column. The content URI and the
 * index list both come from NoteSpec.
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
 * User-authored note for a session
 */
public class SessionNote extends TableModel {

	public static final Uri CONTENT_URI = NoteSpec.CONTENT_URI;

	/**
	 * One static instance shared by every note and never filled here, so a new note starts with no
	 * default column values; anything put into it would apply to all notes.
	 */
	protected static final ContentValues defaultValues = new ContentValues();

	/**
	 * Sized for exactly the six columns below. The slots are filled only in the static block,
	 * after TABLE already holds this array, so adding a column needs both a larger size and a new
	 * slot.
	 */
	public static final Property<?>[] PROPERTIES = new Property<?>[6];

	/**
	 * The table constraint uses SQLite's replace resolution on sessionID. Inserting a second note
	 * for the same session deletes the old row and keeps the new one, so each session has at most
	 * one note.
	 */
	public static final Table TABLE = new Table(SessionNote.class, PROPERTIES, "notes", null, " unique (sessionID) on conflict replace");

	public static final Property.LongProperty ID = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

	public static final Property.StringProperty SESSION_I_D = new Property.StringProperty(TABLE, "sessionID", "not null");

	public static final Property.StringProperty TITLE = new Property.StringProperty(TABLE, "title");

	public static final Property.StringProperty CONTENT = new Property.StringProperty(TABLE, "content");

	public static final Property.StringProperty UPDATED_AT = new Property.StringProperty(TABLE, "updatedAt");

	public static final Property.StringProperty APPLICATION_ID = new Property.StringProperty(TABLE, "applicationId");

	static {
		// Must run after every property exists, because each property needs TABLE when it is
		// built; array order is column order, with _id at index 0.
		TABLE.setIdProperty(ID);
		PROPERTIES[0] = ID;
		PROPERTIES[1] = SESSION_I_D;
		PROPERTIES[2] = TITLE;
		PROPERTIES[3] = CONTENT;
		PROPERTIES[4] = UPDATED_AT;
		PROPERTIES[5] = APPLICATION_ID;
	}

	public static final Parcelable.Creator<SessionNote> CREATOR = new AbstractModel.ModelCreator<SessionNote>(SessionNote.class);

	/**
	 * default constructor
	 */
	public SessionNote() {
		super();
	}

	/**
	 * construct from a cursor
	 * 
	 * @param cursor a cursor to read values from
	 */
	public SessionNote(SquidCursor<SessionNote> cursor) {
		this();
		readPropertiesFromCursor(cursor);
	}

	/**
	 * construct from a ContentValues instance
	 * 
	 * @param values a ContentValues instance to read from
	 */
	public SessionNote(ContentValues values) {
		// Passes the full PROPERTIES list, so all six columns are read from values.
		this(values, PROPERTIES);
	}

	/**
	 * construct from a ContentValues instance, specifying exactly which values
	 * to read.
	 * 
	 * @param values a ContentValues instance to read from
	 * @param properties which values from the ContentValues to read
	 */
	public SessionNote(ContentValues values, Property<?>... properties) {
		this();
		readPropertiesFromContentValues(values, properties);
	}

	/** @return this model's default values */
	@Override
	public ContentValues getDefaultValues() {
		return defaultValues;
	}

	/** @return this model's Creator instance */
	@Override
	protected Parcelable.Creator<? extends AbstractModel> getCreator() {
		return CREATOR;
	}

	@Override
	public SessionNote clone() {
		return (SessionNote) super.clone();
	}

	public String getSessionID() {
		return get(SESSION_I_D);
	}

	/**
	 * Returns this so setters chain, e.g. new
	 * SessionNote().setSessionID(s).setTitle(t).setContent(c).
	 */
	public SessionNote setSessionID(String sessionID) {
		set(SESSION_I_D, sessionID);
		return this;
	}

	public String getTitle() {
		return get(TITLE);
	}

	public SessionNote setTitle(String title) {
		set(TITLE, title);
		return this;
	}

	public String getContent() {
		return get(CONTENT);
	}

	public SessionNote setContent(String content) {
		set(CONTENT, content);
		return this;
	}

	/**
	 * updatedAt is stored as text here, whereas TargetedOffer stores its updatedAt as a number.
	 */
	public String getUpdatedAt() {
		return get(UPDATED_AT);
	}

	public SessionNote setUpdatedAt(String updatedAt) {
		set(UPDATED_AT, updatedAt);
		return this;
	}

	public String getApplicationId() {
		return get(APPLICATION_ID);
	}

	public SessionNote setApplicationId(String applicationId) {
		set(APPLICATION_ID, applicationId);
		return this;
	}

	@Override
	public SessionNote setId(long id) {
		super.setId(id);
		return this;
	}

	@Override
	public Property.LongProperty getIdProperty() {
		return ID;
	}

	/**
	 * Returns whatever NoteSpec.indexes() builds for this table.
	 */
	public static Index[] indexes() {
		return NoteSpec.indexes();
	}

}
