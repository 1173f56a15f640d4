package me.welretor.ibeacon;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/**
 * Receives the beacons ranged in each region (BeaconService) and hands the beacons seen in all regions to the
 * SeenBeaconManager, which counts how long each stays near and has the BeaconNotificationManager show its
 * messages.
 */
public class BeaconRangeNotifier implements RangeNotifier {

	private final SeenBeaconManager mSeenBeaconManager;
	/**
	 * Keyed by region unique id. Each value is that region's latest ranging result, replaced
	 * rather than merged, so a beacon in two overlapping regions is passed on twice.
	 */
	private final Map<String, List<DDBeacon>> mBeaconsByRegion = new HashMap<String, List<DDBeacon>>();

	public BeaconRangeNotifier(Context context) {
		mSeenBeaconManager = new SeenBeaconManager(context, new BeaconNotificationManager(context));
	}

	@Override
	public synchronized void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
		List<DDBeacon> regionBeacons = new ArrayList<DDBeacon>();
		// A null collection counts as no beacons and clears that region.
		if (beacons != null) {
			for (Beacon beacon : beacons) {
				regionBeacons.add(new DDBeacon(beacon));
			}
		}
		// each region reports on its own: keep the last beacons of the others so their countdowns go on
		mBeaconsByRegion.put(region.getUniqueId(), regionBeacons);

		List<DDBeacon> seenBeacons = new ArrayList<DDBeacon>();
		for (List<DDBeacon> inRegion : mBeaconsByRegion.values()) {
			seenBeacons.addAll(inRegion);
		}
		mSeenBeaconManager.processBeacons(seenBeacons);
	}
}
