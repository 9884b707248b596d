package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's BillingResult (3.0.x API); see {@link BillingClient}.
 */
public final class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return result;
        }
    }
}
