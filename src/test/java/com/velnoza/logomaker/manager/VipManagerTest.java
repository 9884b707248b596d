package com.velnoza.logomaker.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.prilaren.utils.AppContextHolder;
import com.tencent.mmkv.MMKV;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.activity.PurchaseActivity;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.util.PreferenceStore;
import com.velnoza.logomaker.util.billing.BillingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipManagerTest {
    private static final String YEARLY = "com.velnoza.logomaker.yearly";
    private Application app;

    @Before
    public void startLikeTheApp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.context = AppContextHolder.appContext = app;
        MMKV.initialize(app);
    }

    @Test
    public void theStartFindsNoVipAndThePurchasePageStaysOpenAfterACancel() {
        BillingHelper.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VipManager.getInstance().isVipUser());

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        VipManager.getInstance().openPurchasePage(home);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), opened.getComponent().getClassName());

        ActivityController<PurchaseActivity> page = Robolectric.buildActivity(PurchaseActivity.class, opened).setup();
        assertEquals("$4.99", ((TextView) page.get().findViewById(R.id.tv_price)).getText().toString());
        page.get().findViewById(R.id.btn_unlock_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VipManager.getInstance().isVipUser());
        assertFalse(page.get().isFinishing());
    }

    @Test
    public void aStoredFalseIsNotVip() {
        // The store reads a missing key as true, so "not bought" must be read as stored.
        PreferenceStore.getInstance().putBoolean(YEARLY, false);
        assertFalse(VipManager.getInstance().isVipUser());
        assertFalse(VipManager.getInstance().isProductAvailable("Background"));
    }

    @Test
    public void aTemplateIsLockedUntilItIsUnlockedItself() {
        Template locked = template(12, false);
        Template other = template(13, false);
        assertEquals(1, VipManager.getInstance().getTemplateVipLevel(locked));
        assertEquals(0, VipManager.getInstance().getTemplateVipLevel(template(14, true)));
        assertEquals(0, VipManager.getInstance().getTemplateVipLevel(null));

        VipManager.getInstance().unlockTemplate(locked);
        assertEquals(0, VipManager.getInstance().getTemplateVipState(locked));
        assertEquals(1, VipManager.getInstance().getTemplateVipState(other));
    }

    @Test
    public void theRatePromptFollowsTheDrawnValueAndTheRemoteProbability() {
        ConfigManager.getInstance().rateProbability = 1;
        assertFalse(VipManager.getInstance().refreshRateTrialUser());

        VipManager.getInstance().generateRandomValue();
        assertTrue(VipManager.getInstance().refreshRateTrialUser());
        ConfigManager.getInstance().rateProbability = 0;
        assertFalse(VipManager.getInstance().refreshRateTrialUser());
    }

    private static Template template(int id, boolean free) {
        Template template = new Template();
        template.templateId = id;
        template.free = free;
        return template;
    }
}
