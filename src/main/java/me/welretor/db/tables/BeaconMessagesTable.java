/*
 * Defines the beacon_messages SQLite table and builds the content URIs used to query it. A URI
 * carries either path segments or query parameters for beacon UUID, major and minor ids, and an
 * optional time window. The query keys are the camel-case BEACON_MESSAGE_* constants, distinct
 * from the snake-case column names in BeaconMessagesColumns. createTable defines the table with
 * uniqueness on beacon_message_id, and dropTable removes it.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.R;

public class BeaconMessagesTable extends BaseDatabaseTable {
	public static final Uri 				CONTENT_URI 								= BASE_CONTENT_URI.buildUpon().appendPath(PATH_BEACON_MESSAGES).build();
	public static final String 				CONTENT_TYPE 								= resources.getString(R.string.provider_beacon_messages_mimeType_dir);
	public static final String 				CONTENT_ITEM_TYPE 							= resources.getString(R.string.provider_beacon_messages_mimeType_item);
	/**
	 * Sorts by _id ascending, which is insertion order. A REPLACE conflict deletes the old row, so
	 * a re-inserted message that omits _id receives a new, higher AUTOINCREMENT _id and moves to
	 * the end.
	 */
	public static final String 				DEFAULT_SORT 								= _ID;
    /**
     * These are query parameter keys, read back by name, so the order in which the builders append
     * them does not matter.
     */
    public static final String				BEACON_MESSAGE_START_TIME 		            = "beaconMessageStartTime";
	public static final String				BEACON_MESSAGE_END_TIME 		            = "beaconMessageEndTime";
	public static final String				BEACON_MESSAGE_BEACON_ID 		            = "beaconMessageUUId";
	public static final String				BEACON_MESSAGE_MAJOR_ID 		            = "beaconMessageMajorId";
	public static final String				BEACON_MESSAGE_MINOR_ID 		            = "beaconMessageMinorId";


    public static Uri buildBeaconMesssageForIdUri(String id) {
		return CONTENT_URI.buildUpon().appendPath(id).build();
	}

	/**
	 * Appends the literal segment beacon_id, the same text as the BEACON_ID column name.
	 */
	public static Uri buildBeaconMesssageUniqueUUIDUri() {
		return CONTENT_URI.buildUpon().appendPath("beacon_id").build();
	}

	public static Uri buildUpdateBeaconUri() {
		return CONTENT_URI.buildUpon().appendPath(PATH_BEACON_UPDATE).build();
	}

    public static Uri buildMessagesForBeaconIdUri(String id) {
        return CONTENT_URI.buildUpon().appendPath(PATH_BEACON_MESSAGES).appendPath(id).build();
    }

	public static Uri buildMesssageForMajorAndMinorIdsUri(int majorId,int minorId,String beaconUUID) {
		Uri.Builder builder = CONTENT_URI.buildUpon();
		// Concatenating with an empty string turns a null UUID into the text null instead of
		// throwing.
		builder.appendQueryParameter(BEACON_MESSAGE_BEACON_ID,""+beaconUUID);
		builder.appendQueryParameter(BEACON_MESSAGE_MAJOR_ID,""+majorId);
		builder.appendQueryParameter(BEACON_MESSAGE_MINOR_ID,""+minorId);
		return builder.build();
	}

	/**
	 * Takes the same parameters as the method above plus an optional time window; only the order
	 * of appending differs.
	 */
	public static Uri buildMesssageForMajorAndMinorIdsStartEndTimeUri(String beaconUUID,int majorId, int minorId,long startTime,long endTime) {
		Uri.Builder builder 		= CONTENT_URI.buildUpon();
		builder.appendQueryParameter(BEACON_MESSAGE_MAJOR_ID,""+majorId);
		builder.appendQueryParameter(BEACON_MESSAGE_MINOR_ID,""+minorId);
		// Unlike the method above, the UUID is passed directly, without string concatenation.
		builder.appendQueryParameter(BEACON_MESSAGE_BEACON_ID,beaconUUID);
		// The window is added only when both bounds are non-zero. startTime 1000 with endTime 0
		// leaves out both parameters.
		if(startTime!=0L&& endTime!=0L)
		{
			builder.appendQueryParameter(BEACON_MESSAGE_START_TIME,""+startTime);
			builder.appendQueryParameter(BEACON_MESSAGE_END_TIME,""+endTime);
		}
		return builder.build();
	}

    public interface BeaconMessagesColumns {
		String BEACON_MESSAGE_ID          	    = "beacon_message_id";
		String BEACON_ID          	            = "beacon_id";
		String MAJOR_ID          	            = "major_id";
		String MINOR_ID          	            = "minor_id";
		String BEACON_MESSAGE_TYPE       	    = "beacon_message_type";
		String SECONDS_TO_TRIGGER  	            = "seconds_to_trigger";
		String NAME       			            = "name";
        String TITLE       			            = "title";
        String BODY 	            		    = "body";
		String START_TIME 						= "start_time";
		String END_TIME	 						= "end_time";
        String ACTION_BUTTON_TEXT 	            = "action_button_text";
        String ACTION_BUTTON_LINK 		        = "action_button_link";
		String HAS_SEEN 		                = "has_seen";
	}
	
	public static void createTable(SQLiteDatabase db) {
		// beacon_message_id is unique with ON CONFLICT REPLACE, so a message stored again with the
		// same id overwrites the row. This resets has_seen to 0 unless the insert supplies it.
		// start_time and end_time are TEXT columns, while the URI builders pass times as longs.
		db.execSQL("CREATE TABLE " + PATH_BEACON_MESSAGES + " ( "
				+ _ID 								    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ BeaconMessagesColumns.BEACON_MESSAGE_ID    + " INTEGER, "
				+ BeaconMessagesColumns.BEACON_ID    + " TEXT NOT NULL, "
				+ BeaconMessagesColumns.MAJOR_ID    + " INTEGER, "
				+ BeaconMessagesColumns.MINOR_ID 	 + " INTEGER, "
				+ BeaconMessagesColumns.BEACON_MESSAGE_TYPE + " INTEGER, "
				+ BeaconMessagesColumns.SECONDS_TO_TRIGGER  + " INTEGER, "
				+ BeaconMessagesColumns.NAME                + " TEXT, "
                + BeaconMessagesColumns.TITLE                  + " TEXT, "
                + BeaconMessagesColumns.BODY 			+ " TEXT, "
				+ BeaconMessagesColumns.START_TIME				+ " TEXT,"
				+ BeaconMessagesColumns.END_TIME				+ " TEXT,"
                + BeaconMessagesColumns.ACTION_BUTTON_TEXT 			+ " TEXT, "
                + BeaconMessagesColumns.ACTION_BUTTON_LINK			+ " TEXT, "
				+ BeaconMessagesColumns.HAS_SEEN                 + " INTEGER DEFAULT 0, "
                + "UNIQUE (" + BeaconMessagesColumns.BEACON_MESSAGE_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + PATH_BEACON_MESSAGES);
	}
}
