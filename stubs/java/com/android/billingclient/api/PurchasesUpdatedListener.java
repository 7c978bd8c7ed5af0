// Stand-in for Play billing's PurchasesUpdatedListener (a billing service, not served here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
