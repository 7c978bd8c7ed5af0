// Stand-in for the RECO SDK's RECORangingListener (a beacon radio is a device: not served here).
package com.perples.recosdk;

import java.util.Collection;

public interface RECORangingListener {
    void didRangeBeaconsInRegion(Collection<RECOBeacon> beacons, RECOBeaconRegion region);

    void rangingBeaconsDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errorCode);
}
