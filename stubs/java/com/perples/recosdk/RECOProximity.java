// Stand-in for the RECO SDK's RECOProximity (a beacon radio is a device: not served here).
package com.perples.recosdk;

public enum RECOProximity {
    RECOProximityImmediate, RECOProximityNear, RECOProximityFar, RECOProximityUnknown
}
