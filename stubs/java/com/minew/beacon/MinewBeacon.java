// Stand-in for the Minew SDK's MinewBeacon (a beacon radio is a device: not served here): one sighting.
package com.minew.beacon;

public class MinewBeacon {
    private final String uuid;
    private final int major;
    private final int minor;
    private final int rssi;

    public MinewBeacon(String uuid, int major, int minor, int rssi) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
    }

    public MinewBeaconValue getBeaconValue(BeaconValueIndex index) {
        switch (index) {
            case MinewBeaconValueIndex_UUID: return new MinewBeaconValue(uuid);
            case MinewBeaconValueIndex_Major: return new MinewBeaconValue(String.valueOf(major));
            case MinewBeaconValueIndex_Minor: return new MinewBeaconValue(String.valueOf(minor));
            default: return new MinewBeaconValue(String.valueOf(rssi));
        }
    }

    boolean same(MinewBeacon other) {
        return uuid.equalsIgnoreCase(other.uuid) && major == other.major && minor == other.minor;
    }
}
