// Stand-in for the Minew SDK's BeaconValueIndex (a beacon radio is a device: not served here).
package com.minew.beacon;

public enum BeaconValueIndex {
    MinewBeaconValueIndex_UUID, MinewBeaconValueIndex_Major, MinewBeaconValueIndex_Minor, MinewBeaconValueIndex_RSSI
}
