// Stand-in for the RECO SDK's RECOBeaconRegionState (a beacon radio is a device: not served here).
package com.perples.recosdk;

public enum RECOBeaconRegionState {
    RECOBeaconRegionInside, RECOBeaconRegionOutside
}
