// Stand-in for Play billing's BillingClientStateListener (a billing service, not served here).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
