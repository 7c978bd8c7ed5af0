// Stand-in for the RECO SDK's RECOErrorCode (a beacon radio is a device: not served here).
// The stand-in radio does not fail, so it reports none of these.
package com.perples.recosdk;

public enum RECOErrorCode {
    RECOErrorCodeUnknown
}
