/*
 * Orders Minew beacons by their RSSI value, strongest signal first. For example, -50 against -70
 * returns -1, so the -50 beacon sorts ahead.
 */
package com.selronix.hunting;

import android.util.Log;

import com.minew.beacon.BeaconValueIndex;
import com.minew.beacon.MinewBeacon;

import java.util.Comparator;

public class UserRssi implements Comparator<MinewBeacon> {

    public int compare(MinewBeacon d1, MinewBeacon d2) {
        Log.e("ssk", "RecycleViewDivider drawVertical("+d1+","+d2+")");
        float d1_rssi = d1.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getFloatValue();
        float d2_rssi = d2.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getFloatValue();
        // Returning 1 when d1 is weaker puts it after d2, which gives descending RSSI order. Equal
        // floats return 0.
        if(d1_rssi < d2_rssi) { // RSSI 가 큰 순으로 재배열 한다.
            return 1;
        } else if(d1_rssi == d2_rssi) {
            return 0;
        }
        return -1;
    }
}
