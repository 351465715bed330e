package com.fentenia.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.fentenia.sdk.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ranges and monitors iBeacon regions with the Bluetooth LE scanner, in process on the main
 * looper. Scanning runs in cycles: a scan period, then a wait period, for as long as any region is
 * ranged or monitored. At the end of each scan period every ranged region gets the beacons seen in
 * it that match (nearest first), and every monitored region is entered when one of its beacons was
 * seen and exited when a period passes without one. A manager made from an Activity uses the
 * foreground periods, any other (a service) the background ones.
 */
public class BeaconManager {
    private static final int APPLE_COMPANY_ID = 0x004C;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean foreground;
    private long foregroundScanPeriod = 1000;
    private long foregroundWaitPeriod = 0;
    private long backgroundScanPeriod = 10000;
    private long backgroundWaitPeriod = 60000;
    private RangingListener rangingListener;
    private MonitoringListener monitoringListener;
    private final List<Region> rangedRegions = new ArrayList<Region>();
    /** Each monitored region, and whether the device is inside it. */
    private final Map<Region, Boolean> monitoredRegions = new LinkedHashMap<Region, Boolean>();
    /** Beacons seen in the current scan period, latest advertisement per beacon. */
    private final Map<String, Beacon> beaconsInPeriod = new LinkedHashMap<String, Beacon>();
    private boolean cycling = false;
    /** Set while the end of a scan period reports to the listeners, which may change regions. */
    private boolean reporting = false;
    private BluetoothLeScanner activeScanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleScanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                handleScanResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            L.w("Scan failed, error " + errorCode);
        }
    };

    private final Runnable startScanPeriod = new Runnable() {
        @Override
        public void run() {
            startScanPeriod();
        }
    };

    private final Runnable endScanPeriod = new Runnable() {
        @Override
        public void run() {
            endScanPeriod();
        }
    };

    public BeaconManager(Context context) {
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        this.foreground = context instanceof Activity;
    }

    /** True when the device has a Bluetooth adapter that supports LE. */
    public boolean hasBluetooth() {
        return adapter != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        backgroundScanPeriod = scanPeriodMillis;
        backgroundWaitPeriod = waitTimeMillis;
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        foregroundScanPeriod = scanPeriodMillis;
        foregroundWaitPeriod = waitTimeMillis;
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }

    /** The manager works in process, so it is ready as soon as the main looper gets to it. */
    public void connect(final ServiceReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    /** Drops every ranged and monitored region and stops scanning. */
    public void disconnect() {
        rangedRegions.clear();
        monitoredRegions.clear();
        stopCycle();
    }

    /**
     * Ranges the region: after each scan period the ranging listener gets the beacons of the region
     * discovered in it, each with its MAC address and advertised name.
     */
    public void startRangingAndDiscoverDevice(Region region) {
        if (!rangedRegions.contains(region)) {
            rangedRegions.add(region);
        }
        L.d("Start ranging " + region);
        startCycle();
    }

    public void stopRanging(Region region) {
        rangedRegions.remove(region);
        L.d("Stop ranging " + region);
        stopCycleIfIdle();
    }

    public void startMonitoring(Region region) {
        if (!monitoredRegions.containsKey(region)) {
            monitoredRegions.put(region, Boolean.FALSE);
        }
        L.d("Start monitoring " + region);
        startCycle();
    }

    public void stopMonitoring(Region region) {
        monitoredRegions.remove(region);
        L.d("Stop monitoring " + region);
        stopCycleIfIdle();
    }

    /**
     * Takes one scan result as the scanner reports it: an iBeacon advertisement counts as that
     * beacon seen in the current scan period; anything else is ignored.
     */
    public void handleScanResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return;
        }
        Beacon beacon = Beacon.fromScanRecord(result.getDevice().getAddress(), result.getRssi(), record.getBytes());
        if (beacon == null) {
            return;
        }
        L.v("Beacon seen: " + beacon);
        beaconsInPeriod.put(beacon.getProximityUUID() + ":" + beacon.getMajor() + ":" + beacon.getMinor()
                + ":" + beacon.getMacAddress(), beacon);
    }

    private long scanPeriod() {
        return foreground ? foregroundScanPeriod : backgroundScanPeriod;
    }

    private long waitPeriod() {
        return foreground ? foregroundWaitPeriod : backgroundWaitPeriod;
    }

    private void startCycle() {
        if (!cycling && !reporting) {
            cycling = true;
            startScanPeriod();
        }
    }

    private void stopCycleIfIdle() {
        if (!reporting && rangedRegions.isEmpty() && monitoredRegions.isEmpty()) {
            stopCycle();
        }
    }

    private void stopCycle() {
        cycling = false;
        handler.removeCallbacks(startScanPeriod);
        handler.removeCallbacks(endScanPeriod);
        stopScanner();
        beaconsInPeriod.clear();
    }

    private void startScanPeriod() {
        beaconsInPeriod.clear();
        // With Bluetooth off there is no scanner; the period still runs so that monitored regions
        // are exited and scanning resumes once Bluetooth is back on.
        BluetoothLeScanner scanner = isBluetoothEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            activeScanner = scanner;
            List<ScanFilter> filters = Collections.singletonList(new ScanFilter.Builder()
                    .setManufacturerData(APPLE_COMPANY_ID, new byte[]{0x02, 0x15}, new byte[]{(byte) 0xff, (byte) 0xff})
                    .build());
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            scanner.startScan(filters, settings, scanCallback);
        } else {
            L.w("Bluetooth is off, no scan this period");
        }
        handler.postDelayed(endScanPeriod, scanPeriod());
    }

    private void stopScanner() {
        if (activeScanner != null) {
            if (isBluetoothEnabled()) {
                activeScanner.stopScan(scanCallback);
            }
            activeScanner = null;
        }
    }

    private void endScanPeriod() {
        stopScanner();
        List<Beacon> beacons = new ArrayList<Beacon>(beaconsInPeriod.values());
        Collections.sort(beacons, new Comparator<Beacon>() {
            @Override
            public int compare(Beacon a, Beacon b) {
                return Double.compare(Utils.computeAccuracy(a), Utils.computeAccuracy(b));
            }
        });
        // Listeners may start and stop regions, so each list is walked over a copy and a region
        // stopped by an earlier listener call is skipped; the next period is settled afterwards.
        reporting = true;
        for (Region region : new ArrayList<Region>(rangedRegions)) {
            if (!rangedRegions.contains(region)) {
                continue;
            }
            List<Beacon> matching = new ArrayList<Beacon>();
            for (Beacon beacon : beacons) {
                if (region.matches(beacon)) {
                    matching.add(beacon);
                }
            }
            if (rangingListener != null) {
                rangingListener.onBeaconsDiscovered(region, matching);
            }
        }
        // Regions put under monitoring by a ranging listener just now are judged on this period's
        // beacons too.
        for (Region region : new ArrayList<Region>(monitoredRegions.keySet())) {
            Boolean inside = monitoredRegions.get(region);
            if (inside == null) {
                continue;
            }
            boolean seen = false;
            for (Beacon beacon : beacons) {
                if (region.matches(beacon)) {
                    seen = true;
                    break;
                }
            }
            if (seen && !inside) {
                monitoredRegions.put(region, Boolean.TRUE);
                L.d("Entered " + region);
                if (monitoringListener != null) {
                    monitoringListener.onEnteredRegion(region);
                }
            } else if (!seen && inside) {
                monitoredRegions.put(region, Boolean.FALSE);
                L.d("Exited " + region);
                if (monitoringListener != null) {
                    monitoringListener.onExitedRegion(region);
                }
            }
        }
        reporting = false;
        if (rangedRegions.isEmpty() && monitoredRegions.isEmpty()) {
            stopCycle();
        } else {
            cycling = true;
            handler.postDelayed(startScanPeriod, waitPeriod());
        }
    }
}
