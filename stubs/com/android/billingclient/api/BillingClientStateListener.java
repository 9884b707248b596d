package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library's BillingClientStateListener (3.0.x API); see
 * {@link BillingClient}.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
