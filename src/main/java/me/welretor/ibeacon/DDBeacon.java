/*
 * Wraps a ranged beacon and answers two lookups through the content resolver: the messages stored
 * for its UUID, major and minor, and whether an item exists under its item id. The item id joins
 * the UUID with the major and minor packed into one int, undoing the split BeaconService uses to
 * derive its advertised ids.
 */
package me.welretor.ibeacon;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.TrackerHelper;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.BeaconMessage;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.altbeacon.beacon.Beacon;

/*
Wraps a ranged beacon, identified by its UUID, major and minor ids, and looks up the data stored for it.
 */
public class DDBeacon {

	private Beacon beacon;

	DDBeacon (Beacon beacon){
		this.beacon = beacon;
	}

	public String getBeaconItemId() {
		// Packs major into the high 16 bits and minor into the low ones, then appends the int to
		// the UUID text: major 4660 and minor 22136 give 305419896, and 65535 and 65535 give -1.
		return beacon.getId1().toString() + (beacon.getId2().toInt() << 16 | beacon.getId3().toInt());
	}

	public Beacon getBeacon() {
		return beacon;
	}

	public void setBeacon(Beacon _b) {
		this.beacon = _b;
	}

	/**
	 * Returns null, after logging, if reading the identifiers throws.
	 */
	public TrackerHelper.TrackedBeacon getBeaconTrackingObject() {
		try {
			return new TrackerHelper.TrackedBeacon(beacon.getId1().toString(), beacon.getId2().toInt(), beacon.getId3().toInt());
		} catch (Exception e) {
			DDLog.e(e.getMessage());
		}
		return null;
	}

	@Override
	public String toString() {
		return "DDBeacon{" +
				"UUID=" + beacon.getId1() +
				", Major=" + beacon.getId2() +
				", Minor=" + beacon.getId3() +
				", rssi=" + beacon.getRssi() +
				", distance=" + beacon.getDistance() + '}';
	}
			
	/**
	 * Builds one BeaconMessage per row; a null or empty cursor gives an empty list, and an error
	 * keeps the messages read so far.
	 */
	protected List<BeaconMessage> getBeaconMessagesFromBeacon (Context context) {
		Uri searchForBeaconMessageUri = BeaconMessagesTable.buildMesssageForMajorAndMinorIdsUri(beacon.getId2().toInt(), beacon.getId3().toInt(), beacon.getId1().toUuidString());
        Cursor cursor = context.getContentResolver().query(searchForBeaconMessageUri, UtilCursor.IBeaconMessagesQuery.PROJECTION, null, null, null);
        List<BeaconMessage> beaconMessages = new ArrayList<>();
        try {
	        if (null != cursor && cursor.moveToFirst()) {
		        do {
			        BeaconMessage beaconMessage = new BeaconMessage(cursor);
			        beaconMessages.add(beaconMessage);
		        } while (cursor.moveToNext());
	        }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beaconMessages;
	}
	
	/**
	 * True when the item query returns at least one row; a null cursor or any error gives false,
	 * and the cursor is always closed.
	 */
	protected boolean isHeadcountBeacon (Context context) {
        Uri searchForItemUri = ItemTable.buildItemUri(getBeaconItemId());
        Cursor cursor = context.getContentResolver().query(searchForItemUri, UtilCursor.IItemsQuery.PROJECTION, null, null, null);
        try {
	        if (null != cursor && cursor.moveToFirst()) {
		        return true;
	        } else {
		        return false;
	        }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
	        return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
	}
}
