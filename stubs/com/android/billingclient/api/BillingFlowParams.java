package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's BillingFlowParams (3.0.x API); see {@link BillingClient}.
 */
public class BillingFlowParams {
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
