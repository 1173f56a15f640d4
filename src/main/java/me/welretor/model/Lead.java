/*
 * Models a captured lead: the person scanned or entered, the capturing user, notes, scanned data,
 * a qualification value and sync bookkeeping. A database cursor row is mapped into a Lead with its
 * nested LeadUser and User, and getContentValuesForLead maps a Lead back onto the same columns, so
 * the two must stay in step. The sync fields are transient, so they are not carried by
 * serialization and are stored only through the database columns.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class Lead extends BaseModel {
	private static final long serialVersionUID = 2806026079474033263L;

	public static final int SCAN_SOURCE = 1;

	private String notes;
	private String scannedData;
	private LeadUser leadUser;
	private int scanType;
	private User user;
	private int source;
	private Date created;
	private String tempId;
	/**
	 * At most one value reaches the database: the cursor constructor makes a one-element array and
	 * getContentValuesForLead writes the value only when the length is exactly 1.
	 */
	private int[] qualificationValues;

	/**
	 * Transient like the three fields below, so Java serialization and Gson's defaults skip all
	 * four sync fields.
	 */
	private transient boolean isSyncing;

	private transient boolean isSynced;

	private transient int numberOFRetries;

	private transient long tryNextStamp;

	public Lead() {

	}

    /**
     * Fixed column positions map the row. The timestamps at 3, 15 and 16 are epoch milliseconds,
     * and the sync flags at 6 and 13 read as true for any positive value.
     */
    public Lead(Cursor cursor) {
        this.setCreated(new Date(cursor.getLong(15)));
        this.setScannedData(cursor.getString(12));
        this.setNotes(cursor.getString(10));
        this.setTryNextStamp(cursor.getLong(16));
        this.setId(cursor.getString(4));
        this.setSource(cursor.getInt(18));
        this.setScanType(cursor.getInt(17));
        this.setSyncing(cursor.getInt(13) > 0);
        this.setSynced(cursor.getInt(6) > 0);
        this.setTempId(cursor.getString(14));
        this.setUpdated(new Date(cursor.getLong(3)));
        this.setNumberOFRetries(cursor.getInt(19));
        // The capturing user is rebuilt with only its id; its other fields stay unset.
        User capturer = new User();
        capturer.setId(cursor.getString(21));
        this.setUser(capturer);
        // The lead's person details come from columns 1, 2, 5, 7, 8, 9, 11 and 20 of the same row.
        LeadUser leadUser = new LeadUser();
        leadUser.setIdentifier(cursor.getString(5));
        leadUser.setFirstName(cursor.getString(1));
        leadUser.setLastName(cursor.getString(2));
        leadUser.setTitle(cursor.getString(8));
        leadUser.setCompany(cursor.getString(20));
        leadUser.setEmailAddress(cursor.getString(11));
        leadUser.setId(cursor.getString(9));
        leadUser.setImageUrl(cursor.getString(7));
        this.setLeadUser(leadUser);
        // Only one qualification value is stored per row, so the array built here always has
        // length 1.
        this.setQualificationValues(new int[]{cursor.getInt(22)});

    }
	
	/**
	 * Person fields are written only when a LeadUser is set and the capturer id only when a User
	 * is set, so an update from a partial Lead leaves those columns untouched.
	 */
	public static ContentValues getContentValuesForLead(Lead lead) {

		ContentValues cv = new ContentValues();
		if (lead.getLeadUser() != null) {
			// Map the simple fields
			cv.put("lead_first_name", lead.getLeadUser()
					.getFirstName());
			cv.put("lead_last_name", lead.getLeadUser()
					.getLastName());
			cv.put("lead_email", lead.getLeadUser()
					.getEmailAddress());
			cv.put("lead_identifer", lead
					.getLeadUser().getIdentifier());
			cv.put("lead_user_id", lead
					.getLeadUser().getId());
			cv.put("lead_image_url", lead
					.getLeadUser().getImageUrl());
			cv.put("lead_title", lead.getLeadUser()
					.getTitle());
			cv.put("lead_company", lead.getLeadUser()
					.getCompany());
						
		}

		if (lead.getUser() != null) {
			cv.put("lead_capturer_id", lead.getUser().getId());
		}

		cv.put("lead_notes", lead.getNotes());
		
		
		cv.put("lead_scanned_data",
				lead.getScannedData());
		cv.put("lead_id", lead.getId());

		// Booleans are stored as 1 or 0, matching the constructor's greater-than-zero test when
		// reading them back.
		cv.put("lead_synced", lead.isSynced ? 1 : 0);

		cv.put("lead_is_syncing",
				lead.isSyncing ? 1 : 0);

		if (lead.getUpdated() != null) {
			cv.put("lead_updated", lead.getUpdated()
					.getTime());
		}
		cv.put("lead_temp_id", lead.getTempId());
		// A missing creation date is stored as 0, which the constructor reads back as new Date(0),
		// the epoch, rather than null.
		cv.put("lead_scanned_at",
				lead.getCreated() == null ? 0L : lead.getCreated().getTime());
		cv.put("lead_source", lead.source);
		cv.put("lead_scan_type", lead.scanType);
		cv.put("lead_sync_retries",
				lead.numberOFRetries);
		cv.put("lead_try_next_time",
				lead.tryNextStamp);

		// A null array or one of any other length writes no qualification column.
		if (lead.getQualificationValues() != null && lead.getQualificationValues().length == 1) {
			cv.put("lead_qualification",
					lead.getQualificationValues()[0]);
		}

		return cv;
	}

	/**
	 * @return the isSynced
	 */
	public boolean isSynced() {
		return isSynced;
	}

	/**
	 * @param isSynced
	 *            the isSynced to set
	 */
	public void setSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}

	/**
	 * @return the leadUser
	 */
	public LeadUser getLeadUser() {
		return leadUser;
	}

	/**
	 * @param identityEntry
	 *            the leadUser to set
	 */
	public void setLeadUser(LeadUser identityEntry) {
		this.leadUser = identityEntry;
	}

	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @param notes
	 *            the notes to set
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * @return the scannedData
	 */
	public String getScannedData() {
		return scannedData;
	}

	/**
	 * @param scannedData
	 *            the scannedData to set
	 */
	public void setScannedData(String scannedData) {
		this.scannedData = scannedData;
	}

	/**
	 * @return the scanType
	 */
	public int getScanType() {
		return scanType;
	}

	/**
	 * @param scanType
	 *            the scanType to set
	 */
	public void setScanType(int scanType) {
		this.scanType = scanType;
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
	 * @return the tryNextStamp
	 */
	public long getTryNextStamp() {
		return tryNextStamp;
	}

	/**
	 * @param tryNextStamp
	 *            the tryNextStamp to set
	 */
	public void setTryNextStamp(long tryNextStamp) {
		this.tryNextStamp = tryNextStamp;
	}

	/**
	 * @return the source
	 */
	public int getSource() {
		return source;
	}

	/**
	 * @param source
	 *            the source to set
	 */
	public void setSource(int source) {
		this.source = source;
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
	 * @return the isSyncing
	 */
	public boolean isSyncing() {
		return isSyncing;
	}

	/**
	 * @param isSyncing
	 *            the isSyncing to set
	 */
	public void setSyncing(boolean isSyncing) {
		this.isSyncing = isSyncing;
	}

	public String getTempId() {
		return tempId;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}
	
	public int getNumberOFRetries() {
		return numberOFRetries;
	}

	public void setNumberOFRetries(int numberOFRetries) {
		this.numberOFRetries = numberOFRetries;
	}
	
	/**
	 * True only when the person has an id that is neither blank nor "0"; for example null, "  "
	 * and "0" give false while "42" gives true.
	 */
	public boolean hasLinkedUser() {
		return leadUser != null && StringUtils.isNotBlank(leadUser.getId()) && !StringUtils.equals(leadUser.getId(), "0") ;
	}
	
	/**
	 * Blank notes such as "" or only whitespace count as none.
	 */
	public boolean hasNotes() {
		return StringUtils.isNotBlank(notes);
	}
	
	public boolean hasScannedData() {
		return StringUtils.isNotBlank(scannedData);
	}

	public int[] getQualificationValues() {
		return qualificationValues;
	}
	
	public void setQualificationValues(int[] qualificationValues) {
		this.qualificationValues = qualificationValues;
	}

	@Override
	public String toString() {
		return "Lead{" +
				"notes='" + notes + '\'' +
				", scannedData='" + scannedData + '\'' +
				", leadUser=" + leadUser +
				", scanType=" + scanType +
				", user=" + user +
				", source=" + source +
				", created=" + created +
				", tempId='" + tempId + '\'' +
				", qualificationValues=" + Arrays.toString(qualificationValues) +
				", isSyncing=" + isSyncing +
				", isSynced=" + isSynced +
				", numberOFRetries=" + numberOFRetries +
				", tryNextStamp=" + tryNextStamp +
				'}';
	}
}
