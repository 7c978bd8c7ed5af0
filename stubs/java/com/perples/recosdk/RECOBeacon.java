// Stand-in for the RECO SDK's RECOBeacon (a beacon radio is a device: not served here):
// one beacon as the radio saw it. The uuid is kept without dashes.
package com.perples.recosdk;

public class RECOBeacon {
    private static final int MEASURED_POWER = -59; // 1m 거리의 RSSI
    private final String proximityUuid;
    private final int major;
    private final int minor;
    private final int rssi;

    public RECOBeacon(String proximityUuid, int major, int minor, int rssi) {
        this.proximityUuid = proximityUuid.replace("-", "");
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
    }

    public String getProximityUuid() { return proximityUuid; }
    public int getMajor() { return major; }
    public int getMinor() { return minor; }
    public int getRssi() { return rssi; }

    /** Distance in metres, estimated from the signal strength. */
    public double getAccuracy() {
        double ratio = (double) rssi / MEASURED_POWER;
        return ratio < 1.0 ? Math.pow(ratio, 10) : 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    public RECOProximity getProximity() {
        double accuracy = getAccuracy();
        if (accuracy < 0.5) return RECOProximity.RECOProximityImmediate;
        if (accuracy < 3.0) return RECOProximity.RECOProximityNear;
        return RECOProximity.RECOProximityFar;
    }
}
