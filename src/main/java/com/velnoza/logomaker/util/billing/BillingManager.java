/*
 * Wraps one Google Play BillingClient: builds and connects it, queries SKU details and owned
 * purchases, launches the purchase flow, acknowledges purchases and reports everything through a
 * single BillingListener. Both live purchase updates and purchase queries go through
 * onPurchasesUpdated, which keeps signature-checked purchases keyed by SKU. pendingSku and
 * pendingSkuType remember what launchPurchaseFlow started so the matching purchase can be
 * acknowledged and reported, and queryPending marks that a query result is owed to
 * onQueryFinished. Calls that need a connection go through runWhenConnected, which reconnects when
 * needed. init must come first, since most methods do nothing while billingClient is null.
 */
package com.velnoza.logomaker.util.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener {

    private Context context;

    /**
     * Set by launchPurchaseFlow and cleared to "" once that purchase is acknowledged and reported;
     * a second launch before then overwrites the first.
     */
    private String pendingSku;
    private String pendingSkuType;

    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * Static, yet set on every init call; read by verifySignature.
     */
    private static String publicKey;

    public interface BillingListener {

        void onConnected();

        void onConnectionFailed();

        void onUserCancelled();

        void onPurchased(Purchase item, String skuType);

        /**
         * Purchase failed.
         *
         * @param sku       sku
         * @param skuType   skuType
         * @param hasTried  whether Google Play reported the item as already owned
         */
        void onPurchaseFailed(String sku, String skuType, boolean hasTried);

        void onQueryFinished(Map<String, Purchase> skuSet);

    }

    private BillingListener listener;

    public void setListener(BillingListener listener) {
        // Replaces any earlier listener, so only the last one set receives callbacks.
        if (this.listener != null) this.listener = null;
        this.listener = listener;
    }

    public void init(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;

        // The client is built only once; a later init call still updates the context and key and
        // starts a new connection on the existing client.
        if (billingClient == null) {
            billingClient = com.android.billingclient.api.BillingClient.newBuilder(context)
                    .enablePendingPurchases().setListener(this).build();

            Log.w("BillingManager", "<<<<<<< Billing Client has build. >>>>>>>>");
        }
        startConnection(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onConnected();
                Log.w("BillingManager", "<<<<<<< Google Play Service has connected. >>>>>>>");
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onConnectionFailed();
            }
        });
    }

    /**
     * Startup the connection.
     */
    public void startConnection(final Runnable onConnected, final Runnable onFailed) {
        // Does nothing before init has built the client.
        if (billingClient == null)
            return;

        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();

                // Code 0 is the billing library's success code; any other code runs onFailed and
                // is logged.
                if (responseCode == 0) {
                    if (onConnected != null)
                        onConnected.run();
                } else {
                    if (onFailed != null)
                        onFailed.run();
                    Log.w("BillingManager", "<<<<<<< Google Play Service connected failed >>>>>>>, billingResponseCode: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only logs; neither runnable runs, and the next call through
                // runWhenConnected starts a new connection.
                Log.w("BillingManager", "<<<<<<< Google Play Service connected failed >>>>>>>");
            }
        });
    }

    /**
     * Set by queryPurchases and cleared when a result is delivered; any successful update arriving
     * while it is true is handed to onQueryFinished, whether it came from the query or from a live
     * purchase.
     */
    private boolean queryPending;

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int resultCode = billingResult.getResponseCode();

        // On success the purchases are collected by SKU; if two share a SKU, the later one in the
        // list replaces the earlier.
        if (resultCode == 0) {
            Map<String, Purchase> skuSet = new HashMap<>();
            if (purchases != null && !purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    addValidPurchase(purchase, skuSet);
                }
            }
            if (listener != null) {
                // Acknowledge the latest purchased item.
                final Purchase purchase = skuSet.get(pendingSku);
                if (purchase != null) {
                    // acknowledgePurchase calls the client only for a purchased, not yet
                    // acknowledged purchase; otherwise this callback never runs and onPurchased is
                    // not reported.
                    acknowledgePurchase(purchase, new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            Log.w("BillingManager", "ack code: " + billingResult.getResponseCode() + ", msg: " + billingResult.getDebugMessage());

                            // Reported whatever the acknowledgement's response code, before the
                            // pending fields are cleared.
                            listener.onPurchased(purchase, pendingSkuType);
                            pendingSku = "";
                            pendingSkuType = "";
                        }
                    });
                }

                if (queryPending) {
                    queryPending = false;
                    listener.onQueryFinished(skuSet);
                }
            }
        } else if (resultCode == 1) {
            // Code 1 is the user cancelling the flow.
            if (listener != null) listener.onUserCancelled();
        } else {
            // 7: the item is already owned
            if (listener != null)
                listener.onPurchaseFailed(pendingSku, pendingSkuType,
                        resultCode == 7);
            Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }
    }

    /**
     * Purchases whose signature does not verify, or whose check throws, are left out of the map.
     */
    private void addValidPurchase(Purchase purchase, Map<String, Purchase> map) {
        // Only keep purchases with a valid signature.
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            return;
        }

        map.put(purchase.getSku(), purchase);
    }

    public void launchPurchaseFlow(final Activity activity, final String sku, final String skuType) {
        if (TextUtils.isEmpty(sku)) {
            Log.e("BillingManager", "purchase failed! sku is null");
            return;
        }
        // Saved before waiting for a connection, so the result can still be matched if the flow
        // starts only after reconnecting.
        pendingSku = sku;
        pendingSkuType = skuType;

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // An unknown type, or a subscription on a device without subscription support,
                // returns without any listener callback.
                if (!"subs".equals(skuType)
                        && !"inapp".equals(skuType)) {
                    Log.w("BillingManager", "<<<<<< Invalid SkuType!! >>>>>>");
                    return;
                }
                // If we're on a device that doesn't support subscription, exit.
                if ("subs".equals(skuType) &&
                        !areSubscriptionsSupported()) {
                    return;
                }

                // Details are fetched for this one SKU; the flow starts only on code 0 with a
                // non-empty list, and otherwise nothing is reported to the listener.
                List<String> skuList = new ArrayList<>(1);
                skuList.add(sku);
                querySkuDetails(skuType, skuList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == 0 &&
                                productDetailsList != null &&
                                !productDetailsList.isEmpty()) {
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(productDetailsList.get(0))
                                    .build();

                            // Launch the billing flow, the result is received by listener.
                            billingClient.launchBillingFlow(activity, billingFlowParams);
                        }
                    }
                });
            }
        });
    }

    /**
     * A null details list from the library is replaced with an empty list, so callbacks can
     * iterate it without a null check.
     */
    public void querySkuDetails(final String skuType, final List<String> skuList,
                                final SkuDetailsResponseListener callback) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                if (skuDetailsList == null) {
                                    skuDetailsList = Collections.emptyList();
                                }
                                callback.onSkuDetailsResponse(billingResult, skuDetailsList);
                            }
                        });
            }
        });
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener.
     */
    public void queryPurchases() {
        // Set before any reconnect wait, so the eventual result is routed to onQueryFinished.
        queryPending = true;
        runWhenConnected(new Runnable() {
            @Override
            public void run() {

                // In-app purchases are queried first and subscriptions are appended to that same
                // result's list; any exception while adding subscriptions is logged and the in-app
                // result is delivered alone.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");

                try {
                    // Check for subscription purchases
                    if (areSubscriptionsSupported()) {
                        Purchase.PurchasesResult subscriptionPurchaseResult = billingClient.queryPurchases(
                                "subs");
                        if (subscriptionPurchaseResult.getResponseCode()
                                == 0) {
                            List<Purchase> subsPurchasesList = subscriptionPurchaseResult.getPurchasesList();
                            if (subsPurchasesList != null &&
                                    !subsPurchasesList.isEmpty()) {
                                purchasesResult.getPurchasesList().addAll(subsPurchasesList);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("BillingManager", "query subscription purchase error!");
                }

                handlePurchaseResult(purchasesResult);
            }
        });
    }

    /**
     * Deliver the listener about the result of the query.
     */
    private void handlePurchaseResult(Purchase.PurchasesResult  purchasesResult) {
        // Only a result with code 0 is forwarded; otherwise queryPending stays true and
        // onQueryFinished is not called.
        if (billingClient == null) return;

        if (purchasesResult.getResponseCode()
                == 0) {
            onPurchasesUpdated(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList());

        } else {
            return;
        }
    }

    private void acknowledgePurchase(final Purchase purchase,
                                     final com.android.billingclient.api.AcknowledgePurchaseResponseListener purchaseListener) {
        // 1: purchased
        if (purchase.getPurchaseState() == 1
                && !purchase.isAcknowledged()) {
            com.android.billingclient.api.AcknowledgePurchaseParams params = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            billingClient.acknowledgePurchase(params, purchaseListener);
        }
    }

    /**
     * Whether subscriptions are supported or not.
     */
    public boolean areSubscriptionsSupported() {
        // Any code other than 0 is logged and treated as not supported.
        int responseCode = billingClient.isFeatureSupported(
                "subscriptions")
                .getResponseCode();

        if (responseCode != 0) {
            Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }


    /**
     * Execute the runnable immediately, or wait until the client has connected to Google Play.
     */
    private void runWhenConnected(Runnable runnable) {
        // When the client is ready the runnable runs at once on the calling thread; otherwise it
        // becomes the success action of a new connection, so it runs after setup succeeds and is
        // dropped if setup fails. This path does not call listener.onConnected.
        if (billingClient == null) return;

        if (billingClient.isReady()) {
            runnable.run();
        } else {
            startConnection(runnable, null);
        }
    }


    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifySignature(String signedData, String signature) {
        // Any exception during the check counts as an invalid signature.
        try {
            return SignatureVerifier.verify(publicKey, signedData, signature);
        } catch (Exception e) {
            Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    public static BillingManager getInstance(){
        // The holder class makes the instance on the first getInstance call; Java class
        // initialization ensures only one is made.
        return SingletonHolder.INSTANCE;
    }

    private BillingManager() {}

    public boolean isConnected(){
        // False before init and while the client is not connected.
        return billingClient != null && billingClient.isReady();
    }

    private static class SingletonHolder {
        private static final BillingManager INSTANCE = new BillingManager();
    }

}
