package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing Library's SkuDetailsResponseListener (3.0.x API); see
 * {@link BillingClient}.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
