// Stand-in for the RECO SDK's RECOMonitoringListener (a beacon radio is a device: not served here).
package com.perples.recosdk;

import java.util.Collection;

public interface RECOMonitoringListener {
    void didDetermineStateForRegion(RECOBeaconRegionState state, RECOBeaconRegion region);

    void didEnterRegion(RECOBeaconRegion region, Collection<RECOBeacon> beacons);

    void didExitRegion(RECOBeaconRegion region);

    void didStartMonitoringForRegion(RECOBeaconRegion region);

    void monitoringDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errorCode);
}
