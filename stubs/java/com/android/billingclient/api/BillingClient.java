// Stand-in for Play billing's BillingClient (a billing service, not served here).
// It answers every purchase unpaid (USER_CANCELED); only a test's own call may set
// answerPaidForTest, and then it answers with a purchase that Google did not sign.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {
    public static boolean answerPaidForTest = false;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Answers OK at once on the calling thread, where the library connects first and answers
     * later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    /**
     * No purchase screen opens, unlike the library; the outcome is posted to the main looper.
     */
    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (answerPaidForTest) {
                    Purchase purchase = new Purchase("{\"productId\":\"" + params.getSku() + "\",\"purchaseState\":0}", "");
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                } else {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
