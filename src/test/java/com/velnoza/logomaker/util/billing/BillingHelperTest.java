package com.velnoza.logomaker.util.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.prilaren.utils.AppContextHolder;
import com.tencent.mmkv.MMKV;
import com.velnoza.logomaker.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's billing start and purchase against the stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingHelperTest {
    static final String YEARLY = "com.velnoza.logomaker.yearly";

    @Before
    public void startLikeTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.context = app;
        MMKV.initialize(app);
        BillingHelper.init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initConnectsStoresThePricesAndFindsNothingBought() {
        assertTrue(BillingManager.getInstance().isConnected());
        assertEquals("$4.99", PreferenceStore.getInstance().getPrice(YEARLY, null));
        assertFalse(ProductCatalog.getProduct(YEARLY).purchased);
        // The query stored "not bought", which a reader must not take for the store's default.
        assertTrue(PreferenceStore.getInstance().hasKey(YEARLY));
        assertFalse(PreferenceStore.getInstance().getBoolean(YEARLY));
    }

    @Test
    public void aPurchaseFlowEndsCancelledAndNothingIsBought() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingHelper.purchase(activity, YEARLY);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ProductCatalog.getProduct(YEARLY).purchased);
        // Neither a purchase nor a failure was recorded: the user cancelled.
        assertFalse(PreferenceStore.getInstance().hasKey("isPurchase"));
    }

    @Test
    public void aRecordedPurchaseDoesNotCountWithoutAVerifiedSignature() throws Exception {
        // The app ships a placeholder public key, so no signature verifies and nothing counts.
        BillingClient.recordTestPurchase(new Purchase("{\"productId\":\"" + YEARLY + "\",\"purchaseToken\":\"token-1\","
                + "\"purchaseState\":0,\"acknowledged\":false}", "c2lnbmF0dXJl"));
        BillingHelper.init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ProductCatalog.getProduct(YEARLY).purchased);
        assertFalse(PreferenceStore.getInstance().getBoolean(YEARLY));
    }
}
