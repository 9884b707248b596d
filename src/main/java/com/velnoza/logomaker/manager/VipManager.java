package com.velnoza.logomaker.manager;

import android.app.Activity;
import android.content.Intent;

import com.velnoza.logomaker.activity.PurchaseActivity;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.util.PreferenceStore;
import com.velnoza.logomaker.util.billing.ProductCatalog;
import com.velnoza.logomaker.util.billing.ProductItem;

import java.util.Random;

/**
 * The user's VIP state, read from the purchase records that BillingHelper keeps, the templates
 * unlocked by a rewarded ad, and the value that decides whether the user is asked to rate.
 */
public class VipManager {
    private static final String YEARLY = "com.velnoza.logomaker.yearly";
    private static final String RATE_TRIAL_VALUE = "rateTrialValue";

    private static VipManager instance;

    public static VipManager getInstance() {
        if (instance == null) {
            instance = new VipManager();
        }
        return instance;
    }

    private VipManager() {
    }

    /**
     * True while the yearly subscription is owned: found by this run's purchase query or flow, or
     * stored by an earlier one.
     */
    public boolean isVipUser() {
        return ProductCatalog.getProduct(YEARLY).purchased || isSet(YEARLY);
    }

    /**
     * A VIP user has every product; otherwise only the products bought.
     */
    public boolean isProductAvailable(String productId) {
        ProductItem item = ProductCatalog.findProductBySku(productId);
        return isVipUser() || (item != null && item.purchased);
    }

    /**
     * 0: free or unlocked; 1: locked, a rewarded ad unlocks it. A template that is not loaded
     * (null) counts as free.
     */
    public int getTemplateVipLevel(Template template) {
        if (template == null || template.free || isSet("UnlockTemplate" + template.templateId)) {
            return 0;
        }
        return 1;
    }

    public int getTemplateVipState(Template template) {
        return getTemplateVipLevel(template);
    }

    public void unlockTemplate(Template template) {
        if (template != null) {
            PreferenceStore.getInstance().putBoolean("UnlockTemplate" + template.templateId, true);
        }
    }

    public void openPurchasePage(Activity activity) {
        activity.startActivity(new Intent(activity, PurchaseActivity.class));
    }

    /**
     * Draws the user's value in [0, 1) once, on the first launch.
     */
    public void generateRandomValue() {
        PreferenceStore.getInstance().putFloat(RATE_TRIAL_VALUE, new Random().nextFloat());
    }

    /**
     * Whether the user is asked to rate: the drawn value falls under the current rate probability
     * from the remote config, so a probability of 0 asks nobody.
     */
    public boolean refreshRateTrialUser() {
        return PreferenceStore.getInstance().hasKey(RATE_TRIAL_VALUE)
                && PreferenceStore.getInstance().getFloat(RATE_TRIAL_VALUE) < ConfigManager.getInstance().rateProbability;
    }

    // PreferenceStore reads a missing key as true, so the key must exist.
    private boolean isSet(String key) {
        return PreferenceStore.getInstance().hasKey(key) && PreferenceStore.getInstance().getBoolean(key);
    }
}
