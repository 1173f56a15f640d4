/*
 * Moves one beacon-triggered message between three forms: the API object Gson fills, a row of the
 * beacon_messages table (read by the Cursor constructor, written by getContentValues) and a
 * one-operation provider batch. Times cross the table as epoch milliseconds. A missing start or
 * end time is stored as null and read back as null, and shouldProcessBeaconMessage treats that as
 * an open bound. The countdown field lives only in memory and is never written to the row.
 */
package me.welretor.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

import me.welretor.db.tables.BeaconMessagesTable;

/**
 * A message shown when the user stays near an iBeacon (uuid, major, minor) for some seconds,
 * optionally only between a start and an end time. Cached in the beacon_messages table.
 */
public class BeaconMessage extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String beaconId;
    private int majorId;
    private int minorId;
    private int type;
    private int secondsToTrigger;
    private String name;
    private String title;
    private String body;
    private Date startTime;
    private Date endTime;
    private String actionButtonText;
    private String actionButtonLink;

    /** What is left of the countdown before the message shows, while the beacon stays in range. */
    private transient int millisecondsToTrigger;

    public BeaconMessage() {
    }

    /** A message from a row of the beacon_messages table. */
    public BeaconMessage(Cursor cursor) {
        // Columns are looked up by name, so a column missing from the cursor's projection leaves
        // its field null or 0 instead of throwing.
        this.id = cursorString(cursor, "beacon_message_id");
        this.beaconId = cursorString(cursor, "beacon_id");
        this.majorId = cursorInt(cursor, "major_id");
        this.minorId = cursorInt(cursor, "minor_id");
        this.type = cursorInt(cursor, "beacon_message_type");
        this.secondsToTrigger = cursorInt(cursor, "seconds_to_trigger");
        this.name = cursorString(cursor, "name");
        this.title = cursorString(cursor, "title");
        this.body = cursorString(cursor, "body");
        // start_time and end_time are stored as text, but cursorDate reads them through getLong,
        // relying on SQLite to turn the digits back into epoch milliseconds; null gives no date.
        this.startTime = cursorDate(cursor, "start_time");
        this.endTime = cursorDate(cursor, "end_time");
        this.actionButtonText = cursorString(cursor, "action_button_text");
        this.actionButtonLink = cursorString(cursor, "action_button_link");
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("beacon_message_id", id);
        cv.put("beacon_id", beaconId);
        cv.put("major_id", majorId);
        cv.put("minor_id", minorId);
        cv.put("beacon_message_type", type);
        cv.put("seconds_to_trigger", secondsToTrigger);
        cv.put("name", name);
        cv.put("title", title);
        cv.put("body", body);
        // the times are matched as text against Long.toString(time) (SeenBeaconManager)
        cv.put("start_time", startTime != null ? Long.toString(startTime.getTime()) : null);
        // A null end time stays SQL NULL, so the stored message has no upper bound.
        cv.put("end_time", endTime != null ? Long.toString(endTime.getTime()) : null);
        cv.put("action_button_text", actionButtonText);
        cv.put("action_button_link", actionButtonLink);
        return cv;
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        // A disabled message in the dump means the cached row must go, so the batch holds a delete
        // for its id. Otherwise it holds an insert with the full row at the same id URI.
        if (isDisabled()) {
            batch.add(ContentProviderOperation.newDelete(BeaconMessagesTable.buildBeaconMesssageForIdUri(getId())).build());
        } else {
            batch.add(ContentProviderOperation.newInsert(BeaconMessagesTable.buildBeaconMesssageForIdUri(getId()))
                    .withValues(getContentValues()).build());
        }
        return batch;
    }

    /** Whether the message applies at the given time: always, or only between its start and end time. */
    public boolean shouldProcessBeaconMessage(long now) {
        // Both bounds are inclusive. With start 1000 and end 2000, now = 999 gives false, 1000 and
        // 2000 give true, and 2001 gives false. A null bound leaves that side open.
        if (startTime != null && now < startTime.getTime()) {
            return false;
        }
        return endTime == null || now <= endTime.getTime();
    }

    public String getBeaconId() {
        return beaconId;
    }

    public int getMajorId() {
        return majorId;
    }

    public int getMinorId() {
        return minorId;
    }

    public int getSecondsToTrigger() {
        return secondsToTrigger;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getMillisecondsToTrigger() {
        return millisecondsToTrigger;
    }

    /**
     * The field is transient and not part of the row, so it is 0 on every new, deserialized or
     * cursor-read object until set here.
     */
    public void setMillisecondsToTrigger(int millisecondsToTrigger) {
        this.millisecondsToTrigger = millisecondsToTrigger;
    }

    @Override
    public String toString() {
        return "BeaconMessage{" +
                "id='" + id + '\'' +
                ", beaconId='" + beaconId + '\'' +
                ", majorId=" + majorId +
                ", minorId=" + minorId +
                ", secondsToTrigger=" + secondsToTrigger +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
