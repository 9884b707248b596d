package com.velnoza.logomaker.util.billing;

import static com.velnoza.logomaker.util.billing.BillingHelperTest.YEARLY;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.prilaren.utils.AppContextHolder;
import com.tencent.mmkv.MMKV;
import com.velnoza.logomaker.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * A purchase counts only when Google Play's signature verifies with the app's key. The app ships
 * a placeholder key, so no purchase can count; with a key pair made for this test only, the same
 * purchase counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignedPurchaseTest {

    @Test
    public void aRecordedPurchaseCountsOnlyWhenItsSignatureVerifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.context = app;
        MMKV.initialize(app);
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String testKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String json = "{\"productId\":\"" + YEARLY + "\",\"purchaseToken\":\"token-1\","
                + "\"purchaseState\":0,\"acknowledged\":false}";
        BillingClient.recordTestPurchase(signed(json, KeyPairGenerator.getInstance("RSA").generateKeyPair()));

        // Neither the placeholder key nor a signature made with another key lets it count.
        BillingHelper.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ProductCatalog.getProduct(YEARLY).purchased);
        BillingManager.getInstance().init(app, testKey);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ProductCatalog.getProduct(YEARLY).purchased);
        assertFalse(PreferenceStore.getInstance().getBoolean(YEARLY));

        // Signed with the key the app is given, as BillingHelper passes its own key.
        BillingClient.recordTestPurchase(signed(json, keys));
        BillingManager.getInstance().init(app, testKey);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ProductCatalog.getProduct(YEARLY).purchased);
        assertTrue(PreferenceStore.getInstance().getBoolean(YEARLY));

        // Buying it through the purchase flow acknowledges it and records the purchase.
        BillingHelper.purchase(Robolectric.buildActivity(Activity.class).setup().get(), YEARLY);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceStore.getInstance().hasKey("isPurchase"));
        assertTrue(PreferenceStore.getInstance().getBoolean("isPurchase"));
    }

    private static Purchase signed(String json, KeyPair keys) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes());
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }
}
