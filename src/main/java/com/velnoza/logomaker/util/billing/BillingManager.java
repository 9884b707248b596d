package com.velnoza.logomaker.util.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements j {

    private Context context;

    private String pendingSku;
    private String pendingSkuType;

    private com.android.billingclient.api.c_2 billingClient;
    private static String publicKey;

    public interface BillingListener {

        void onConnected();

        void onConnectionFailed();

        void onUserCancelled();

        void onPurchased(i item, String skuType);

        /**
         * Purchase failed.
         *
         * @param sku       sku
         * @param skuType   skuType
         * @param hasTried  whether Google Play reported the item as already owned
         */
        void onPurchaseFailed(String sku, String skuType, boolean hasTried);

        void onQueryFinished(Map<String, i> skuSet);

    }

    private BillingListener listener;

    public void setListener(BillingListener listener) {
        if (this.listener != null) this.listener = null;
        this.listener = listener;
    }

    public void init(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;

        if (billingClient == null) {
            billingClient = com.android.billingclient.api.c_2.a(context)
                    .a().a(this).b();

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
        if (billingClient == null)
            return;

        billingClient.a(new com.android.billingclient.api.e_2() {
            @Override
            public void a(g billingResult) {
                int responseCode = billingResult.a();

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
            public void a() {
                Log.w("BillingManager", "<<<<<<< Google Play Service connected failed >>>>>>>");
            }
        });
    }

    private boolean queryPending;

    @Override
    public void a(g billingResult, List<i> purchases) {
        int resultCode = billingResult.a();

        if (resultCode == 0) {
            Map<String, i> skuSet = new HashMap<>();
            if (purchases != null && !purchases.isEmpty()) {
                for (i purchase : purchases) {
                    addValidPurchase(purchase, skuSet);
                }
            }
            if (listener != null) {
                // Acknowledge the latest purchased item.
                final i purchase = skuSet.get(pendingSku);
                if (purchase != null) {
                    acknowledgePurchase(purchase, new com.android.billingclient.api.b_2() {
                        @Override
                        public void a(g billingResult) {
                            Log.w("BillingManager", "ack code: " + billingResult.a() + ", msg: " + billingResult.b());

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
            if (listener != null) listener.onUserCancelled();
        } else {
            // 7: the item is already owned
            if (listener != null)
                listener.onPurchaseFailed(pendingSku, pendingSkuType,
                        resultCode == 7);
            Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }
    }

    private void addValidPurchase(i purchase, Map<String, i> map) {
        // Only keep purchases with a valid signature.
        if (!verifySignature(purchase.e(), purchase.f())) {
            return;
        }

        map.put(purchase.a(), purchase);
    }

    public void launchPurchaseFlow(final Activity activity, final String sku, final String skuType) {
        if (TextUtils.isEmpty(sku)) {
            Log.e("BillingManager", "purchase failed! sku is null");
            return;
        }
        pendingSku = sku;
        pendingSkuType = skuType;

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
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

                List<String> skuList = new ArrayList<>(1);
                skuList.add(sku);
                querySkuDetails(skuType, skuList, new m() {
                    @Override
                    public void a(g billingResult, List<k> productDetailsList) {
                        if (billingResult.a() == 0 &&
                                productDetailsList != null &&
                                !productDetailsList.isEmpty()) {
                            f billingFlowParams = f.i()
                                    .a(productDetailsList.get(0))
                                    .a();

                            // Launch the billing flow, the result is received by listener.
                            billingClient.a(activity, billingFlowParams);
                        }
                    }
                });
            }
        });
    }

    public void querySkuDetails(final String skuType, final List<String> skuList,
                                final m callback) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                l.a_2 params = l.c();
                params.a(skuList).a(skuType);
                billingClient.a(params.a(),
                        new m() {
                            @Override
                            public void a(g billingResult, List<k> skuDetailsList) {
                                if (skuDetailsList == null) {
                                    skuDetailsList = Collections.emptyList();
                                }
                                callback.a(billingResult, skuDetailsList);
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
        queryPending = true;
        runWhenConnected(new Runnable() {
            @Override
            public void run() {

                i.a_2 purchasesResult = billingClient.b("inapp");

                try {
                    // Check for subscription purchases
                    if (areSubscriptionsSupported()) {
                        i.a_2 subscriptionPurchaseResult = billingClient.b(
                                "subs");
                        if (subscriptionPurchaseResult.b()
                                == 0) {
                            List<i> subsPurchasesList = subscriptionPurchaseResult.c();
                            if (subsPurchasesList != null &&
                                    !subsPurchasesList.isEmpty()) {
                                purchasesResult.c().addAll(subsPurchasesList);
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
    private void handlePurchaseResult(i.a_2  purchasesResult) {
        if (billingClient == null) return;

        if (purchasesResult.b()
                == 0) {
            a(purchasesResult.a(), purchasesResult.c());

        } else {
            return;
        }
    }

    private void acknowledgePurchase(final i purchase,
                                     final com.android.billingclient.api.b_2 purchaseListener) {
        // 1: purchased
        if (purchase.c() == 1
                && !purchase.d()) {
            com.android.billingclient.api.a_2 params = com.android.billingclient.api.a_2.b()
                    .a(purchase.b())
                    .a();

            billingClient.a(params, purchaseListener);
        }
    }

    /**
     * Whether subscriptions are supported or not.
     */
    public boolean areSubscriptionsSupported() {
        int responseCode = billingClient.a(
                "subscriptions")
                .a();

        if (responseCode != 0) {
            Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }


    /**
     * Execute the runnable immediately, or wait until the client has connected to Google Play.
     */
    private void runWhenConnected(Runnable runnable) {
        if (billingClient == null) return;

        if (billingClient.a()) {
            runnable.run();
        } else {
            startConnection(runnable, null);
        }
    }


    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifySignature(String signedData, String signature) {
        try {
            return SignatureVerifier.verify(publicKey, signedData, signature);
        } catch (Exception e) {
            Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    public static BillingManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    private BillingManager() {}

    public boolean isConnected(){
        return billingClient != null && billingClient.a();
    }

    private static class SingletonHolder {
        private static final BillingManager INSTANCE = new BillingManager();
    }

}
