/*
 * Runs a sticky Android service that monitors and ranges beacon regions built from UUIDs stored in
 * the beacon messages table. For exhibitor users it also advertises an iBeacon whose major and
 * minor ids come from the user id's hash. A plain start runs setupBeaconManager, and its bind
 * leads to onBeaconServiceConnect, which loads UUIDs asynchronously and adds one monitored region
 * per UUID. An UPDATE_BEACON_REGION start adds regions for new UUIDs, then drops regions whose
 * UUID is gone from the table. mRegionList and mMonitorregionHashMap hold the same regions in
 * step, and each change rebuilds the RegionBootstrap, whose enter and exit callbacks start and
 * stop ranging.
 */
package me.welretor.ibeacon;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.dao.DDAsyncQueryHandler;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * Implements BootstrapNotifier so RegionBootstrap delivers region events here, and BeaconConsumer
 * so beaconManager.bind(this) later calls onBeaconServiceConnect.
 */
public class BeaconService extends Service implements BootstrapNotifier, BeaconConsumer {

    private static final String TAG = "WelreTorBeacon";

    /**
     * Extra holding an ArrayList of UUID strings, read by onStartCommand only for the
     * UPDATE_BEACON_REGION action.
     */
    public static final String BEACON_UUID_EXTRA = "beaconUUID";

    /**
     * Sent as the first identifier of the beacon this service advertises.
     */
    public static final String UUID = "51EA51F9-2455-49FE-B751-09C609C70633";
    /**
     * Action that makes onStartCommand only add and prune regions, skipping manager setup and
     * transmitting.
     */
    public static final String UPDATE_BEACON_REGION = "updateBeaconRegion";

    private BeaconManager beaconManager;
    private RegionBootstrap regionBootstrap;
    private BackgroundPowerSaver backgroundPowerSaver;

    private Context mContext;

    private RangeNotifier rangeNotifier;

    /**
     * One flag for all regions: any enter sets it, any exit clears it, and startBeaconScanning
     * ranges only while it is set.
     */
    private boolean isInRegion = false;

    /**
     * Created in setupBeaconManager, and addRegions and the query callback add to it, so an update
     * start must follow a start that ran setup.
     */
    private List<Region> mRegionList;
    /**
     * Maps each UUID to its monitored region so addRegions can skip known UUIDs and pruning can
     * find which region to stop.
     */
    private HashMap<Identifier, Region> mMonitorregionHashMap = new HashMap<Identifier, Region>();
    /**
     * Suffix giving each region a distinct id, e.g. WelreTorBeacon0 then WelreTorBeacon1; it is
     * never reset, so a re-added UUID gets a new name.
     */
    private int mCount;
    private BeaconTransmitter mBeaconTransmitter;

    public static Intent createIntent(Context context, ArrayList<String> beaconUUID, String action) {
        Intent intent = new Intent(context, BeaconService.class);
        intent.setAction(action);
        intent.putStringArrayListExtra(BEACON_UUID_EXTRA, beaconUUID);
        return intent;
    }

    /**
     * Ranges every listed region, but only while isInRegion is set; otherwise it does nothing.
     */
    public void startBeaconScanning() {
        try {
            if (isInRegion) {
                if (mRegionList != null) {
                    for (Region region : mRegionList) {
                        beaconManager.startRangingBeaconsInRegion(region);
                    }
                }
            }
        } catch (RemoteException e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }
    }

    /**
     * beaconManager stays null if onStartCommand never ran, so the check lets onDestroy call this
     * safely in that case; ranging stops before the unbind.
     */
    public void stopBeaconScanning() {
        try {
            if (beaconManager != null) {
                if (mRegionList != null) {
                    for (Region region : mRegionList) {
                        beaconManager.stopRangingBeaconsInRegion(region);
                    }
                }
                beaconManager.unbind(this);
            }
        } catch (RemoteException e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set first because the getApplicationContext override returns it and both environment
        // checks read it.
        mContext = getBaseContext().getApplicationContext();

        beaconManager = BeaconManager.getInstanceForApplication(mContext);
        // When login, notification setting or Bluetooth fails the check, the service stops itself
        // without setting up or transmitting.
        if (!checkValidEnvironment(beaconManager)) {
            DDLog.e(TAG, "Stopping the beacon service");
            stopSelf();
        } else {
            // A null intent, as after a sticky restart, or any other action falls to the setup
            // branch below.
            if (intent != null && intent.getAction() != null && intent.getAction().equals(UPDATE_BEACON_REGION)) {
                if (intent.getExtras() != null && intent.getExtras().get(BEACON_UUID_EXTRA) != null) {
                    addRegions(intent.getExtras().getStringArrayList(BEACON_UUID_EXTRA));
                }
            } else {
                setupBeaconManager();
                if (checkTransmitPrerequisites(beaconManager)) {
                    startTransmitting();
                }
            }
        }

        // Asks the system to recreate the service after it is killed, then calling this method
        // again with a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops ranging and unbinds before advertising and the bootstrap are torn down.
        stopBeaconScanning();
        if (mBeaconTransmitter != null) {
            mBeaconTransmitter.stopAdvertising();
        }
        if (regionBootstrap != null) {
            regionBootstrap.disable();
            regionBootstrap = null;
        }
        WelreTorApplication.getInstance().setBeaconManager(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onBeaconServiceConnect() {
        try {
            // Queries the table for UUIDs; the callback runs later and adds one region per UUID
            // returned.
            updateRanging(ADD_UUIDS_TO_RANGING);
            beaconManager.setRangeNotifier(rangeNotifier);
        } catch (Exception e) {
            DDLog.e(TAG, e.toString());
        }
    }

    /**
     * Returns mContext, which is null until onStartCommand runs.
     */
    @Override
    public Context getApplicationContext() {
        return this.mContext;
    }

    @Override
    public void didEnterRegion(Region region) {
        isInRegion = true;
        try {
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void didExitRegion(Region region) {
        isInRegion = false;
        try {
            beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {

    }

    /**
     * Parses each string into an Identifier and starts monitoring only unknown ones; the prune
     * step then runs against the table's current UUIDs, not against this list.
     */
    private void addRegions(List<String> beaconUUIDList) {
        for (String uuid : beaconUUIDList) {
            Identifier beaconUUID = Identifier.parse(uuid);
            if (!mMonitorregionHashMap.containsKey(beaconUUID)) {
                startScanningForBeaconsInRegion(beaconUUID);
            }
        }
        updateRanging(REMOVE_STALE_UUIDS_FROM_RANGING);
    }

    /**
     * Scan timings in milliseconds: scan 10 s then pause 30 s in the foreground, scan 10 s then
     * pause 120 s in the background.
     */
    public static final long FOREGROUND_SCAN_PERIOD = 10000;
    public static final long FOREGROUND_BETWEEN_SCAN_PERIOD = 30000;
    public static final long BACKGROUND_SCAN_PERIOD = 10000;
    public static final long BACKGROUND_BETWEEN_SCAN_PERIOD = 120000;

    private void startTransmitting() {
        String userId = StateManager.getUserId(mContext);
        try {
            // The 32-bit hash is split so both halves fit the two 16-bit id fields, and
            // DDBeacon.getBeaconItemId joins them back.
            int userIdInt = userId.hashCode();
            int majorId = majorIdForExhibitor(userIdInt);
            int minorId = minorIdForExhibitor(userIdInt);

            int manufacturerId = 0x0000;

            // Transmit power in dBm: estimated signal strength at 1m from the device
            int transmitPowerRssi = -59;
            // The same layout setupBeaconManager gives the scanner, so advertised beacons parse
            // the same way when ranged.
            BeaconParser beaconParser = new BeaconParser().setBeaconLayout(IBEACON_LAYOUT);
            mBeaconTransmitter = new BeaconTransmitter(mContext, beaconParser);
            Beacon beacon = new Beacon.Builder()
                    .setId1(UUID)
                    .setId2(majorId + "") // major
                    .setId3(minorId + "") // minor
                    .setManufacturer(manufacturerId)
                    .setTxPower(transmitPowerRssi)
                    .setDataFields(Arrays.asList(new Long[]{0l}))
                    .build();
            mBeaconTransmitter.startAdvertising(beacon);
        } catch (IllegalArgumentException e) {
            DDLog.e(TAG, e.toString());
        }
    }

    /**
     * BeaconParser layout: a matching prefix at bytes 2-3, three identifiers at bytes 4-19, 20-21
     * and 22-23, and the power byte at 24.
     */
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    private int majorIdForExhibitor(int userIdInt) {
        // Unsigned shift keeps the top 16 bits: hash 0x12345678 gives 4660, hash -1 gives 65535.
        return userIdInt >>> 16;
    }

    private int minorIdForExhibitor(int userIdInt) {
        // Keeps the low 16 bits: hash 0x12345678 gives 22136, hash -1 gives 65535.
        return userIdInt & 0xffff;
    }

    private void setupBeaconManager() {
        // The manager is an application-wide instance, so the parser is added only when nothing is
        // bound, which keeps restarts from adding it again.
        if (!beaconManager.isAnyConsumerBound()) {
            BeaconParser beaconParser = new BeaconParser();
            beaconParser.setBeaconLayout(IBEACON_LAYOUT);
            beaconManager.getBeaconParsers().add(beaconParser);
        }
        // Binding is asynchronous; onBeaconServiceConnect runs once the scanning service connects.
        beaconManager.bind(this);
        beaconManager.setForegroundScanPeriod(FOREGROUND_SCAN_PERIOD);
        beaconManager.setForegroundBetweenScanPeriod(FOREGROUND_BETWEEN_SCAN_PERIOD);
        beaconManager.setBackgroundScanPeriod(BACKGROUND_SCAN_PERIOD);
        beaconManager.setBackgroundBetweenScanPeriod(BACKGROUND_BETWEEN_SCAN_PERIOD);
        backgroundPowerSaver = new BackgroundPowerSaver(mContext);
        // A fresh list on each setup; regions come back through onBeaconServiceConnect.
        mRegionList = new ArrayList<>();
        rangeNotifier = new BeaconRangeNotifier(mContext);
        WelreTorApplication.getInstance().setBeaconManager(this.beaconManager);
    }

    private void startScanningForBeaconsInRegion(Identifier beaconUUID) {
        // Null second and third identifiers make the region match any major and minor under this
        // UUID.
        Region region = new Region(TAG + mCount, beaconUUID, null, null);
        mCount++;
        mRegionList.add(region);
        try {
            beaconManager.startMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            DDLog.e(TAG, e.toString());
        }
        mMonitorregionHashMap.put(beaconUUID, region);
        // Rebuilt so the bootstrap watches the updated list.
        setupRegionBootStrap();
    }

    /**
     * True only when the user is logged in, beacon notifications are on and the manager reports
     * Bluetooth available; any exception yields false.
     */
    private boolean checkValidEnvironment(BeaconManager beaconManager) {
        boolean validEnvironment = false;
        try {
            if (StateManager.isLoggedIn(mContext) && StateManager.isBeaconNotificationEnabled(mContext)) {
                validEnvironment = beaconManager.checkAvailability();
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage());
        }
        return validEnvironment;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean checkTransmitPrerequisites(BeaconManager beaconManager) {

        boolean canTransmit = true;
        // Non-exhibitors and users without the advertising setting never transmit, whatever the
        // device supports.
        if (!StateManager.isCurrentUserAnExhibitor(mContext) ||
                !CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.EXHIBITOR_ADVERTISING_ENABLED)) {
            DDLog.d(TAG, "User should not transmit iBeacon signal");
            canTransmit = false;
        } else if (!checkValidEnvironment(beaconManager)) {
            canTransmit = false;
        } else {
            try {
                BluetoothManager manager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter btAdapter = manager.getAdapter();
                BluetoothLeAdvertiser advertiser = btAdapter.getBluetoothLeAdvertiser();
                if (advertiser == null) {
                    DDLog.e(TAG, "Bluetooth LE advertising is null, device probably isn't supported");
                    canTransmit = false;
                }
            } catch (NoSuchMethodError e) {
                DDLog.e(TAG, "Bluetooth LE advertising unavailable");
                canTransmit = false;
            } catch (Exception e) {
                DDLog.e(TAG, "Bluetooth LE advertising unavailable");
                canTransmit = false;
            }
        }
        return canTransmit;
    }

    /**
     * Request tokens passed through startQuery and back to onQueryComplete to choose the branch.
     */
    public static final int ADD_UUIDS_TO_RANGING = 432;
    public static final int REMOVE_STALE_UUIDS_FROM_RANGING = 433;

    /**
     * Runs an async query for the distinct UUIDs in the beacon messages table; the token decides
     * whether the result adds regions or prunes them.
     */
    private void updateRanging(int token) {
        DDAsyncQueryHandler queryHandler = new DDAsyncQueryHandler(this, new DDAsyncQueryHandler.AsyncQueryCallBack() {
            @Override
            public void onQueryComplete(int asyncToken, Object cookie, Cursor cursor) {
                List<Identifier> uuidList = getUUIDSFromCursor(cursor);
                if (asyncToken == ADD_UUIDS_TO_RANGING) {
                    for (Identifier uuid : uuidList) {
                        startScanningForBeaconsInRegion(uuid);
                    }
                } else if (asyncToken == REMOVE_STALE_UUIDS_FROM_RANGING) {
                    // Iterator.remove lets entries be dropped during the walk; if stopping a
                    // region throws, its entry stays in both map and list.
                    for (Iterator<Identifier> iterator = mMonitorregionHashMap.keySet().iterator(); iterator.hasNext(); ) {
                        Identifier uuid = iterator.next();
                        // Remove all Identifiers that aren't present in the new list
                        if (!uuidList.contains(uuid)) {
                            try {
                                Region region = mMonitorregionHashMap.get(uuid);
                                beaconManager.stopMonitoringBeaconsInRegion(region);
                                mRegionList.remove(region);
                                iterator.remove();
                            } catch (Exception e) {
                                DDLog.e(TAG, e.toString());
                            }
                        }
                    }
                    // Rebuilt after pruning so removed regions stop raising enter and exit events.
                    setupRegionBootStrap();
                }
            }

            @Override
            public void onInsertComplete(int asyncToken, Object cookie, Uri uri) {
            }
        });

        queryHandler.startQuery(token, null, BeaconMessagesTable.buildBeaconMesssageUniqueUUIDUri(), UtilCursor.IBeaconMessagesUUIDQuery.PROJECTION, null, null, null);
    }

    /**
     * Disables the old bootstrap before making a new one over the whole list, so only one stays
     * active.
     */
    private void setupRegionBootStrap() {
        if (regionBootstrap != null) {
            regionBootstrap.disable();
        }
        regionBootstrap = new RegionBootstrap(this, mRegionList);
    }

    /**
     * Reads column 0 of each row, upper-cased, into an Identifier; on error it returns the UUIDs
     * read so far, and a null or empty cursor gives an empty list.
     */
    private List<Identifier> getUUIDSFromCursor(Cursor cursor) {
        List<Identifier> uuidList = new ArrayList<>();
        try {
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    uuidList.add(Identifier.parse(cursor.getString(0).toUpperCase()));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return uuidList;
    }
}
