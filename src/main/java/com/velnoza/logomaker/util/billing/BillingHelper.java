/*
 * Connects the app to BillingManager and turns its callbacks into stored purchase state. init
 * registers a listener; once connected it queries owned purchases and loads prices for the yearly
 * subscription and the in-app SKUs into PreferenceStore. Purchase results set
 * ProductItem.purchased in ProductCatalog, save booleans in PreferenceStore and post EventBus
 * events so screens can refresh. init must run before purchaseVip, since the connection and the
 * listener are only set up there.
 */
package com.velnoza.logomaker.util.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.event.VipQueryEvent;
import com.velnoza.logomaker.bean.event.VipStateChangeEvent;
import com.velnoza.logomaker.util.PreferenceStore;
import com.velnoza.logomaker.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;

public class BillingHelper {
    /**
     * Passed to BillingManager, which uses it to check every purchase signature; purchases that
     * fail the check never reach this class.
     */
    private static String billingPublicKey = "YOUR_BASE64_PUBLIC_KEY";
    public static Context appContext;

    public static void init(Context context){
        appContext = context;
        BillingManager.getInstance().init(context, billingPublicKey);
        registerListener();
    }

    private static void registerListener(){
        BillingManager.getInstance().setListener(new BillingManager.BillingListener() {
            @Override
            public void onConnected() {
                // Owned purchases are queried before prices are loaded; their result comes back
                // later through onQueryFinished.
                BillingManager.getInstance().queryPurchases();
                BillingHelper.onConnected();
            }

            @Override
            public void onConnectionFailed() {
                //连接失败
            }

            @Override
            public void onUserCancelled() {
                //用户取消购买
            }

            @Override
            public void onPurchased(Purchase item, String skuType) {
                //购买完成回调
                BillingHelper.handlePurchased(item, skuType);
            }

            @Override
            public void onPurchaseFailed(String sku, String skuType, boolean hasTried) {
                //购买失败
                BillingHelper.handleSubscriptionUpdate(sku, skuType, hasTried);
            }

            @Override
            public void onQueryFinished(Map<String, Purchase> skuSet) {
                //查询完成
                BillingHelper.onPurchasesQueried(skuSet);
            }
        });
    }

    //连接成功后, 加载商品数据
    static void onConnected(){
        // Runs only after BillingManager reports a successful connection.
        loadSkuDetails();
    }

    static void onPurchasesQueried(Map skuSet){
        updateVipState(skuSet);
    }

    //加载商品信息
    private static void loadSkuDetails(){
        // Returns without loading when disconnected, so prices come only from ProductCatalog
        // defaults until a later connection.
        if (!BillingManager.getInstance().isConnected()){
            return;
        }
        BillingManager.getInstance().querySkuDetails("subs", ProductCatalog.getYearlySkus(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == 0){
                    for (SkuDetails skuDetails : skuDetailsList){
                        if (skuDetails.getSku() != null && skuDetails.getPrice() != null){
                            // Only a successful response (code 0) is stored; for example the
                            // yearly price is saved under the key
                            // "com.velnoza.logomaker.yearlyprice".
                            PreferenceStore.getInstance().putString(skuDetails.getSku() + "price", skuDetails.getPrice());
                        }
                    }
                }
            }
        });

        // The current catalog yields no in-app SKUs, since its only product is the yearly one.
        BillingManager.getInstance().querySkuDetails("inapp", ProductCatalog.getInAppSkus(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == 0){
                    for (SkuDetails skuDetails : skuDetailsList){
                        if (skuDetails.getSku() != null && skuDetails.getPrice() != null){
                            PreferenceStore.getInstance().putString(skuDetails.getSku() + "price", skuDetails.getPrice());
                        }
                    }
                }
            }
        });
    }

    //购买, 调用购买接口
    public static void purchaseVip(Activity activity, String sku){
        // When disconnected the user gets a toast and no purchase flow starts.
        if (!BillingManager.getInstance().isConnected()){
            ToastUtils.showShortToast(activity.getResources().getString(R.string.unconnectToGooglePlay));
            return;
        }
        // Always launched with the "subs" type, whatever sku is given.
        BillingManager.getInstance().launchPurchaseFlow(activity, sku, "subs");
    }

    public static void purchase(Activity activity, String sku){ purchaseVip(activity, sku); }

    //更新购买状态
    private static void handlePurchased(Purchase item, String skuType){
        // In-app purchases change no state here; only subscriptions are handled.
        if ("inapp".equals(skuType)){

        } else if ("subs".equals(skuType)){
            unlockYearlyPlan(item.getSku());
            ignore(item.getSku());
        }
    }

    //更新订阅逻辑
    private static void unlockYearlyPlan(String sku){
        // Only the yearly SKU unlocks: it sets the item's purchased flag, saves true under both
        // its SKU key and "isPurchase", then posts VipStateChangeEvent("subscription").
        if ("com.velnoza.logomaker.yearly".equals(sku)){
            ProductCatalog.getProduct("com.velnoza.logomaker.yearly").purchased = true;
            PreferenceStore.getInstance().putBoolean("com.velnoza.logomaker.yearly", true);
            PreferenceStore.getInstance().putBoolean("isPurchase", ProductCatalog.getProduct("com.velnoza.logomaker.yearly").purchased);
            EventBus.getDefault().post(new VipStateChangeEvent("subscription"));
        }
    }

    private static void ignore(String sku){
    }

    //购买失败
    private static void handleSubscriptionUpdate(String sku, String skuType, boolean hasTried){
        if ("inapp".equals(skuType)){

        } else if ("subs".equals(skuType)){
            setYearlyPurchased(hasTried);
        }
    }

    private static void setYearlyPurchased(boolean purchased){
        // Relies on the yearly product being present in ProductCatalog; getProduct returns null
        // for an unknown id.
        ProductItem item = ProductCatalog.getProduct("com.velnoza.logomaker.yearly");
        item.purchased = purchased;
        PreferenceStore.getInstance().putBoolean("isPurchase", item.purchased);
    }

    //检查购买状态
    private static void updateVipState(Map<String, Purchase> skuSet){

        if(skuSet != null && skuSet.size() > 0){
            for (String productId : ProductCatalog.products.keySet()){
                ProductItem item = ProductCatalog.getProduct(productId);
                if (skuSet.containsKey(item.sku)){
                    Log.e("========", "handleQueryResult: " + item.sku + " has bought");
                    item.purchased = true;
                    EventBus.getDefault().post(new VipQueryEvent(productId));
                }else {
                    item.purchased = false;
                }

                if (item.sku.equals("com.velnoza.logomaker.yearly")){
                    PreferenceStore.getInstance().putBoolean("com.velnoza.logomaker.yearly", item.purchased);
                } else {
                    PreferenceStore.getInstance().putBoolean("p_" + item.sku, item.purchased);
                }

            }
        } else {
            // A null or empty map means nothing is owned, so every product is cleared to false and
            // saved that way.
            for (String productId : ProductCatalog.products.keySet()){
                ProductItem item = ProductCatalog.getProduct(productId);
                item.purchased = false;
                if (item.sku.equals("com.velnoza.logomaker.yearly")){
                    PreferenceStore.getInstance().putBoolean("com.velnoza.logomaker.yearly", item.purchased);
                } else {
                    PreferenceStore.getInstance().putBoolean("p_" + item.sku, item.purchased);
                }

            }
        }

    }

}
