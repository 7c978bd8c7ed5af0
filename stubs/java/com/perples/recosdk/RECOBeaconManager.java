// Stand-in for the RECO SDK's RECOBeaconManager (a beacon radio is a device: not served here).
// The host's part (the start command, the tests) hands in sightings with sight() and lose();
// after each change the manager works out, as a radio's next scan would, which monitored regions
// were entered or left and which beacons are in the regions being ranged, and tells the listeners
// on the main thread.
package com.perples.recosdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RECOBeaconManager {
    private static RECOBeaconManager instance;
    private static final List<RECOBeacon> inRange = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<RECOBeaconRegion, Boolean> monitored = new LinkedHashMap<>(); // region -> inside
    private final List<RECOBeaconRegion> ranged = new ArrayList<>();
    private RECOMonitoringListener monitoringListener;
    private RECORangingListener rangingListener;
    private RECOServiceConnectListener serviceConnectListener;

    public static synchronized RECOBeaconManager getInstance(Context context, boolean recoBeaconOnly, boolean backgroundRanging) {
        if (instance == null) instance = new RECOBeaconManager();
        return instance;
    }

    /** The host's part: a beacon comes in range (or is seen again with another signal). */
    public static synchronized void sight(RECOBeacon beacon) {
        remove(beacon.getProximityUuid(), beacon.getMajor(), beacon.getMinor());
        inRange.add(beacon);
        if (instance != null) instance.scanSoon();
    }

    /** The host's part: a beacon goes out of range. */
    public static synchronized void lose(String proximityUuid, int major, int minor) {
        remove(proximityUuid.replace("-", ""), major, minor);
        if (instance != null) instance.scanSoon();
    }

    private static void remove(String proximityUuid, int major, int minor) {
        for (RECOBeacon beacon : new ArrayList<>(inRange)) {
            if (beacon.getProximityUuid().equalsIgnoreCase(proximityUuid) && beacon.getMajor() == major && beacon.getMinor() == minor) {
                inRange.remove(beacon);
            }
        }
    }

    public void setMonitoringListener(RECOMonitoringListener listener) {
        monitoringListener = listener;
    }

    public void setRangingListener(RECORangingListener listener) {
        rangingListener = listener;
    }

    // 이 stand-in 은 주기 없이 목격이 바뀔 때마다 스캔한다.
    public void setScanPeriod(long millis) {
    }

    public void setSleepPeriod(long millis) {
    }

    public void bind(final RECOServiceConnectListener listener) {
        serviceConnectListener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (serviceConnectListener == listener) listener.onServiceConnect();
            }
        });
    }

    public void unbind() throws RemoteException {
        serviceConnectListener = null;
        monitoringListener = null;
        rangingListener = null;
        monitored.clear();
        ranged.clear();
    }

    public void startMonitoringForRegion(RECOBeaconRegion region) throws RemoteException {
        monitored.put(region, false);
        if (monitoringListener != null) monitoringListener.didStartMonitoringForRegion(region);
        scanSoon();
    }

    public void stopMonitoringForRegion(RECOBeaconRegion region) throws RemoteException {
        monitored.remove(region);
    }

    public void startRangingBeaconsInRegion(RECOBeaconRegion region) throws RemoteException {
        if (!ranged.contains(region)) ranged.add(region);
        scanSoon();
    }

    public void stopRangingBeaconsInRegion(RECOBeaconRegion region) throws RemoteException {
        ranged.remove(region);
    }

    private void scanSoon() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        });
    }

    private void scan() {
        for (RECOBeaconRegion region : new ArrayList<>(monitored.keySet())) {
            List<RECOBeacon> beacons = beaconsIn(region);
            boolean inside = !beacons.isEmpty();
            if (monitoringListener == null || !monitored.containsKey(region) || monitored.get(region) == inside) continue;
            monitored.put(region, inside);
            monitoringListener.didDetermineStateForRegion(inside ? RECOBeaconRegionState.RECOBeaconRegionInside
                    : RECOBeaconRegionState.RECOBeaconRegionOutside, region);
            if (inside) monitoringListener.didEnterRegion(region, beacons);
            else monitoringListener.didExitRegion(region);
        }
        for (RECOBeaconRegion region : new ArrayList<>(ranged)) {
            if (rangingListener != null && ranged.contains(region)) rangingListener.didRangeBeaconsInRegion(beaconsIn(region), region);
        }
    }

    private static synchronized List<RECOBeacon> beaconsIn(RECOBeaconRegion region) {
        List<RECOBeacon> beacons = new ArrayList<>();
        for (RECOBeacon beacon : inRange) {
            if (region.contains(beacon)) beacons.add(beacon);
        }
        return beacons;
    }
}
