// Stand-in for the Minew SDK's MinewBeaconManager (a beacon radio is a device: not served here).
// The host's part (the start command, the tests) hands in sightings with sight() and lose();
// while scanning, the manager reports the beacons in range on the main thread after each change.
package com.minew.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MinewBeaconManager {
    private static MinewBeaconManager instance;
    private static final List<MinewBeacon> inRange = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MinewBeaconManagerListener listener;
    private boolean scanning;

    public static synchronized MinewBeaconManager getInstance(Context context) {
        if (instance == null) instance = new MinewBeaconManager();
        return instance;
    }

    /** The host's part: a beacon comes in range (or is seen again with another signal). */
    public static synchronized void sight(MinewBeacon beacon) {
        remove(beacon);
        inRange.add(beacon);
        if (instance != null) instance.rangeSoon();
    }

    /** The host's part: a beacon goes out of range. */
    public static synchronized void lose(MinewBeacon beacon) {
        remove(beacon);
        if (instance != null) instance.rangeSoon();
    }

    private static void remove(MinewBeacon gone) {
        for (MinewBeacon beacon : new ArrayList<>(inRange)) {
            if (beacon.same(gone)) inRange.remove(beacon);
        }
    }

    public void setDeviceManagerDelegateListener(MinewBeaconManagerListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        scanning = true;
        rangeSoon();
    }

    public void stopScan() {
        scanning = false;
    }

    private void rangeSoon() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<MinewBeacon> beacons;
                synchronized (MinewBeaconManager.class) {
                    beacons = new ArrayList<>(inRange);
                }
                if (scanning && listener != null && !beacons.isEmpty()) listener.onRangeBeacons(beacons);
            }
        });
    }
}
