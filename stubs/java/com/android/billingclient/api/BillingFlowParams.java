// Stand-in for Play billing's BillingFlowParams (a billing service, not served here).
package com.android.billingclient.api;

public class BillingFlowParams {
    private final String sku;

    private BillingFlowParams(String sku) {
        this.sku = sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public static class Builder {
        private String sku;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        // 이 stand-in 은 인앱 상품(INAPP)만 다룬다.
        public Builder setType(String skuType) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku);
        }
    }
}
