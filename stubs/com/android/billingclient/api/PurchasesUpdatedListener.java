package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing Library's PurchasesUpdatedListener (3.0.x API); see
 * {@link BillingClient}.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
