// Stand-in for the RECO SDK's RECOBeaconRegion (a beacon radio is a device: not served here):
// the beacons of one uuid, and of one major and minor where the region sets them.
package com.perples.recosdk;

public class RECOBeaconRegion {
    private final String proximityUuid;
    private final Integer major;
    private final Integer minor;
    private final String uniqueIdentifier;
    private long regionExpirationTimeMillis;

    public RECOBeaconRegion(String proximityUuid, Integer major, String uniqueIdentifier) {
        this(proximityUuid, major, null, uniqueIdentifier);
    }

    public RECOBeaconRegion(String proximityUuid, Integer major, Integer minor, String uniqueIdentifier) {
        this.proximityUuid = proximityUuid.replace("-", "");
        this.major = major;
        this.minor = minor;
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getProximityUuid() { return proximityUuid; }
    public Integer getMajor() { return major; }
    public Integer getMinor() { return minor; }
    public String getUniqueIdentifier() { return uniqueIdentifier; }
    public long getRegionExpirationTimeMillis() { return regionExpirationTimeMillis; }

    public void setRegionExpirationTimeMillis(long millis) {
        regionExpirationTimeMillis = millis;
    }

    public int describeContents() {
        return 0;
    }

    boolean contains(RECOBeacon beacon) {
        return proximityUuid.equalsIgnoreCase(beacon.getProximityUuid())
                && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }
}
