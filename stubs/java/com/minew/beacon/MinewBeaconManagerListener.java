// Stand-in for the Minew SDK's MinewBeaconManagerListener (a beacon radio is a device: not served here).
package com.minew.beacon;

import java.util.List;

public interface MinewBeaconManagerListener {
    void onRangeBeacons(List<MinewBeacon> beacons);
}
