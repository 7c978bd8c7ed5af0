// Stand-in for the Minew SDK's MinewBeaconValue (a beacon radio is a device: not served here).
package com.minew.beacon;

public class MinewBeaconValue {
    private final String value;

    MinewBeaconValue(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }

    public int getIntValue() {
        return Integer.parseInt(value);
    }

    public float getFloatValue() {
        return Float.parseFloat(value);
    }
}
