/*
 * Tracks how long each beacon message has stayed in range across scans and fires its notification
 * when the countdown runs out. processBeacons runs once per scan. It measures the time since the
 * last scan, passes each eligible message through processBeaconMessage to start or shorten its
 * countdown, and then calls checkForNotificationsToShow to notify and queue the finished ones.
 * Afterwards the countdown map is replaced by the one built during this scan, and the queued
 * messages are flagged has_seen in the content provider in one batch. The countdown map, the
 * ignore list and the two scan times carry state from one call to the next.
 */
package me.welretor.ibeacon;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.model.BeaconMessage;
import me.welretor.util.DDLog;

public class SeenBeaconManager {
	
	protected static final int TIME_BEFORE_HEADCOUNT_NOTIFICATION = 600000; // ten minutes
	/**
	 * Zero means no scan has finished yet, and calcScanInterval treats it as the first scan.
	 */
	long mPreviousScanTime = 0;
	long mCurrentScanTime = 0;
	/**
	 * Maps a message id to the message whose millisecondsToTrigger holds its remaining countdown;
	 * replaced as a whole at the end of each scan.
	 */
	private Map<String, BeaconMessage> mBeaconCountdownHashmap = new HashMap<String, BeaconMessage>();
	/**
	 * Holds messages whose notification has fired but whose has_seen flag is not yet written;
	 * emptied only after a successful batch.
	 */
	protected List<BeaconMessage> mBeaconMessagesToIgnore = new ArrayList<BeaconMessage>();
	private Context mContext;
	private BeaconNotificationManager mBeaconNotificationManager;

	SeenBeaconManager(Context context, BeaconNotificationManager beaconNotificationManager) {
		mContext = context;
		mBeaconNotificationManager = beaconNotificationManager;
	}

	public Map<String, BeaconMessage> getBeaconCountdownHashmap() {
		return mBeaconCountdownHashmap;
	}

	public void setBeaconCountdownHashmap(Map<String, BeaconMessage> beaconCountdownHashmap) {
		mBeaconCountdownHashmap = beaconCountdownHashmap;
	}

	public List<BeaconMessage> getBeaconIdsToIgnore() {
		return mBeaconMessagesToIgnore;
	}

	public void setBeaconIdsToIgnore(List<BeaconMessage> beaconIdsToIgnore) {
		this.mBeaconMessagesToIgnore = beaconIdsToIgnore;
	}
	
	/**
	 * Gives the milliseconds between two scans, or 0 when prevScanTime is 0; for example, 1000 and
	 * 6000 give 5000.
	 */
	public int calcScanInterval(long prevScanTime, long currentScanTime) {
		int scanInterval = 0;
		// if more than the first scan
		if (prevScanTime != 0) {
			scanInterval = (int) (currentScanTime - prevScanTime);
		}
		return scanInterval;
	}
	
	
	protected void processBeacons(List<DDBeacon> seenBeaconList) {
		
		mCurrentScanTime = System.currentTimeMillis();
		
		Map<String, BeaconMessage> curBeaconHashmap = new HashMap<String, BeaconMessage>();
		for (DDBeacon ddBeacon : seenBeaconList) {
			List<BeaconMessage> beaconMessageList = ddBeacon.getBeaconMessagesFromBeacon(mContext);
			int scanInteval = calcScanInterval(mPreviousScanTime, mCurrentScanTime);
			for (BeaconMessage beaconMessage : beaconMessageList) {
				
				if (beaconMessage.shouldProcessBeaconMessage(mCurrentScanTime)) {
					Pair<String, BeaconMessage> entry = processBeaconMessage(beaconMessage, scanInteval);
					// Only messages seen in this scan enter the new map, so a message missing from
					// one scan loses its countdown and starts over when it is seen again.
					curBeaconHashmap.put(entry.first, entry.second);
					// Must come after the put above, because the check looks the message up in
					// this map and expects to find it.
					curBeaconHashmap = checkForNotificationsToShow(curBeaconHashmap, beaconMessage, ddBeacon);
				}
				
			}
		}
		// Swapped in only after the loop, because processBeaconMessage reads the previous scan's
		// map while the loop runs.
		mBeaconCountdownHashmap = curBeaconHashmap;
		
		updateHasSeenBeacon();
		
	
		// Saved last so that the next scan's interval is measured from this scan's start time.
		mPreviousScanTime = mCurrentScanTime;	
	}

	private void updateHasSeenBeacon() {
		if (mBeaconMessagesToIgnore != null && mBeaconMessagesToIgnore.size() > 0) {
			ContentResolver resolver = WelreTorApplication.getInstance().getContentResolver();
			
			ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
			
			for (BeaconMessage beaconMessage : mBeaconMessagesToIgnore) {
		        String beaconId = beaconMessage.getBeaconId();
		        String majorId = ""+beaconMessage.getMajorId();
		        String minorId = ""+beaconMessage.getMinorId();
		        
		        String selection = "beacon_messages.beacon_id = ?" +
		        		" AND beacon_messages.major_id = ?" +
		        		" AND beacon_messages.minor_id = ? ";
		        		
		        String[] selectionArgs = new String[] {
		        		beaconId,
		        		majorId,
		        		minorId
		        };
		        
		        // When both times are set, the selection also matches start and end time in epoch
		        // milliseconds, so only that scheduled message's row is updated.
		        if (beaconMessage.getStartTime() != null && beaconMessage.getEndTime() != null) {
		          selection += " AND beacon_messages.start_time = ?" +
		          " AND beacon_messages.end_time = ? ";
		          long startTime = beaconMessage.getStartTime().getTime();
		          long endTime = beaconMessage.getEndTime().getTime();
		          
		          selectionArgs = new String[] {
		        		  beaconId,
				        		majorId,
				        		minorId,
		        		  Long.toString(startTime),
		        		  Long.toString(endTime),
		          };
		        }


		      ContentProviderOperation op = ContentProviderOperation
		          .newUpdate(BeaconMessagesTable.buildUpdateBeaconUri())
		          .withSelection(selection, selectionArgs)
		          .withValue("has_seen", 1)
		          .build();
		      batch.add(op);
		    }

			
			try {
				resolver.applyBatch(
			    		WelreTorApplication.getInstance()
			          .getResources().getString(R.string.provider_authority), batch);
				
				// Cleared only when the batch applied; on either exception the list is kept and
				// the same updates are tried again after the next scan.
				mBeaconMessagesToIgnore.clear();
			} catch (RemoteException e) {
				DDLog.e("SeenBeaconManager", "Problems updating beacon messages", e);
			} catch (OperationApplicationException e) {
				DDLog.e("SeenBeaconManager", "Problems updating beacon messages", e);
			}
		}
		
		
	}

	/**
	 * @param beaconMessage - the current beacon message being processed
	 * @param scanInteval - milliseconds elapsed since the previous scan
	 * @return - the message id paired with the message and its remaining countdown
	 */
	protected Pair<String, BeaconMessage> processBeaconMessage(BeaconMessage beaconMessage, int scanInteval) {
		String beaconMessageId = beaconMessage.getId();
		BeaconMessage processedBeaconMsg = beaconMessage;
		
		// convert from seconds to milliseconds
		processedBeaconMsg.setMillisecondsToTrigger(beaconMessage.getSecondsToTrigger() * 1000);
		
		// if in map, update the item in the map
		if (mBeaconCountdownHashmap.containsKey(beaconMessageId)) {
			// A message that is already counting down keeps its stored entry, reduced by the time
			// since the last scan; for example, secondsToTrigger 30 with scans 10000 ms apart
			// gives 30000, then 20000, 10000 and 0, which fires the notification.
			processedBeaconMsg = mBeaconCountdownHashmap.get(beaconMessageId);
			int millisecondsRemaining = processedBeaconMsg.getMillisecondsToTrigger() - scanInteval;
			processedBeaconMsg.setMillisecondsToTrigger(millisecondsRemaining);
		}
		
		// if not in map, add it with the appropriate trigger time
		return new Pair<String, BeaconMessage>(beaconMessageId, processedBeaconMsg);
	}
	

	
	/**
	 * Shows the notification for the given message once its countdown has run out
	 * and removes it from the map.
	 */
	protected Map<String, BeaconMessage> checkForNotificationsToShow(Map<String, BeaconMessage> beaconHashmap, BeaconMessage beaconMessage, DDBeacon beacon) {
		// Looks up the entry that processBeacons has just put; a message that is not in the map
		// would fail here.
		BeaconMessage processedBeaconMessage = beaconHashmap.get(beaconMessage.getId());
			if (processedBeaconMessage.getMillisecondsToTrigger() <= 0) {

				mBeaconNotificationManager.handleBeaconNotification(beacon, processedBeaconMessage);
				
				markIgnoreBeacon(processedBeaconMessage);
				
				
				// Dropped so that the next scan's map does not carry it, which means it cannot
				// fire again from this countdown.
				beaconHashmap.remove(processedBeaconMessage.getId());
			}		
			
		return beaconHashmap;
	}

	private void markIgnoreBeacon(BeaconMessage beaconMessage) {
		// Queued until updateHasSeenBeacon writes the flag after the scan.
		mBeaconMessagesToIgnore.add(beaconMessage);
		
	}

	private void postSoftShowup(String beaconId) {

		ServerApi.createSoftShowup(beaconId);
	}	

}
