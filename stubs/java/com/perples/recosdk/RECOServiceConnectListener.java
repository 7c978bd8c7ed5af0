// Stand-in for the RECO SDK's RECOServiceConnectListener (a beacon radio is a device: not served here).
package com.perples.recosdk;

public interface RECOServiceConnectListener {
    void onServiceConnect();

    void onServiceFail(RECOErrorCode errorCode);
}
