package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velnoza.logomaker.util.billing.ProductCatalog;
import com.velnoza.logomaker.util.billing.ProductItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Billing Library's BillingClient (3.0.x API), which needs Google Play on
 * the device. It connects at once, lists the app's catalogue ({@link ProductCatalog}) with its
 * prices, and answers unpaid: no purchase exists and a purchase flow ends as USER_CANCELED.
 * Only a test's own call to {@link #recordTestPurchase} makes a purchase exist. Answers arrive
 * on the main thread, as the real client's do.
 */
public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Not in the real API: a test's call that makes the user own this purchase from now on. */
    public static void recordTestPurchase(Purchase purchase) {
        testPurchases.add(purchase);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.SUBSCRIPTIONS.equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.DEVELOPER_ERROR);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params,
                                     final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            ProductItem item = ProductCatalog.findProductBySku(sku);
            if (item != null && typeOf(sku).equals(params.getSkuType())) {
                try {
                    details.add(new SkuDetails(new JSONObject().put("productId", sku)
                            .put("type", typeOf(sku)).put("price", item.price).toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> paid = purchasesOf(params.skuDetails.getSku());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (paid.isEmpty()) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                } else {
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK), paid);
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : testPurchases) {
            if (typeOf(purchase.getSku()).equals(skuType)) {
                owned.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), owned);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener ackListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : testPurchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                code = BillingResponseCode.OK;
            }
        }
        final BillingResult ackResult = result(code);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ackListener.onAcknowledgePurchaseResponse(ackResult);
            }
        });
    }

    private static List<Purchase> purchasesOf(String sku) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : testPurchases) {
            if (purchase.getSku().equals(sku)) {
                found.add(purchase);
            }
        }
        return found;
    }

    /** The catalogue's yearly products are subscriptions, the rest one-time products. */
    private static String typeOf(String sku) {
        return ProductCatalog.getYearlySkus().contains(sku) ? SkuType.SUBS : SkuType.INAPP;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
