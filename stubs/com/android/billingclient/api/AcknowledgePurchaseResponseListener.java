package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's AcknowledgePurchaseResponseListener (3.0.x API); see
 * {@link BillingClient}.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
