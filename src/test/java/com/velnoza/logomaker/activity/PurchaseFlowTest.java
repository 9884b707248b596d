package com.velnoza.logomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.MobileAds;
import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.manager.VipManager;
import com.velnoza.logomaker.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/** The Pro screen from the home screen, and the unlock screen with its rewarded ad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseFlowTest extends AppTestSupport {
    private static final String YEARLY = "com.velnoza.logomaker.yearly";

    @After
    public void tearDown() throws Exception {
        MobileAds.setTestAdsFill(false);
        clearPicasso();
        // The stand-in's purchases and the store's singleton (its file, its unlocks) outlive a test.
        Field purchases = BillingClient.class.getDeclaredField("testPurchases");
        purchases.setAccessible(true);
        ((List<?>) purchases.get(null)).clear();
        Field store = PreferenceStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theProButtonOpensTheProScreenAndAnUnpaidPurchaseLeavesItOpen() throws Exception {
        Activity home = startApp().get();
        shadowOf(Looper.getMainLooper()).idle();
        View proButton = home.findViewById(R.id.bt_vip);
        assertEquals(View.VISIBLE, proButton.getVisibility());

        click(proButton);
        PurchaseActivity pro = follow(home, PurchaseActivity.class).get();
        assertEquals("$4.99", ((TextView) pro.findViewById(R.id.tv_price)).getText().toString());

        // The billing stand-in ends the flow as cancelled: nothing is bought, and the code says nothing.
        click(pro.findViewById(R.id.btn_unlock_all));
        assertFalse(VipManager.getInstance().isVipUser());
        assertFalse(pro.isFinishing());
        assertEquals(View.VISIBLE, proButton.getVisibility());
    }

    @Test
    public void aRecordedPurchaseIsRefusedForItsSignature() throws Exception {
        Activity home = startApp().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(home.findViewById(R.id.bt_vip));
        PurchaseActivity pro = follow(home, PurchaseActivity.class).get();

        // The billing stand-in now answers the flow with this purchase, but the app ships a
        // placeholder key: no signature verifies, so the purchase never counts.
        BillingClient.recordTestPurchase(new Purchase("{\"productId\":\"" + YEARLY + "\",\"purchaseToken\":\"token-1\","
                + "\"purchaseState\":0,\"acknowledged\":false}", "c2lnbmF0dXJl"));
        click(pro.findViewById(R.id.btn_unlock_all));

        assertFalse(VipManager.getInstance().isVipUser());
        assertFalse(VipManager.getInstance().isProductAvailable(YEARLY));
        assertFalse(pro.isFinishing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_vip).getVisibility());
    }

    /** The unlock screen for a template, as the editor's intent names it. */
    private static PurchaseDetailActivity openUnlockScreen(Activity from, int templateId) {
        Intent intent = new Intent(from, PurchaseDetailActivity.class);
        intent.putExtra("type", "template");
        intent.putExtra("templateId", String.valueOf(templateId));
        return Robolectric.buildActivity(PurchaseDetailActivity.class, intent).setup().get();
    }

    private static int level(int templateId) {
        return VipManager.getInstance().getTemplateVipLevel(
                ConfigManager.getInstance().loadLogoTemplate("logo" + templateId + ".json"));
    }

    @Test
    public void withNoAdTheUnlockScreenSaysSoAndStaysOpen() throws Exception {
        Activity home = startApp().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Template 3 is not free in the shipped config.
        assertEquals(1, level(3));

        PurchaseDetailActivity unlock = openUnlockScreen(home, 3);
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.ll_btn).getVisibility());
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.iv_container).getVisibility());
        assertEquals("Unlock Template", ((TextView) unlock.findViewById(R.id.tv_title)).getText().toString());
        // The preview is the template's cover from the CDN, as the home list saves it.
        ImageView preview = unlock.findViewById(R.id.iv_image);
        // Picasso batches its deliveries on the main thread's clock: let it run on.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return preview.getDrawable() != null;
        });

        click(unlock.findViewById(R.id.btn_unlock));
        assertEquals("no ad was returned due to lack of ad inventory", ShadowToast.getTextOfLatestToast());
        assertFalse(unlock.isFinishing());
        assertEquals(1, level(3));
    }

    @Test
    public void aRewardUnlocksAndWithoutARewardedAdTheInterstitialDoesAndBothAreKept() throws Exception {
        Activity home = startApp().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, level(2));
        assertEquals(1, level(3));

        // The app started with no fill: the first tap finds no ad ready, says so and loads both.
        MobileAds.setTestAdsFill(true);
        PurchaseDetailActivity unlock = openUnlockScreen(home, 2);
        click(unlock.findViewById(R.id.btn_unlock));
        assertEquals("no ad was returned due to lack of ad inventory", ShadowToast.getTextOfLatestToast());
        assertFalse(unlock.isFinishing());

        // The loaded rewarded ad rewards; the next one fails to load.
        MobileAds.setTestAdsFill(false);
        click(unlock.findViewById(R.id.btn_unlock));
        assertTrue(unlock.isFinishing());
        assertEquals(0, level(2));
        assertEquals(1, level(3));

        // No rewarded ad now: the interstitial loaded by the first tap unlocks on dismiss.
        unlock = openUnlockScreen(home, 3);
        click(unlock.findViewById(R.id.btn_unlock));
        assertTrue(unlock.isFinishing());
        assertEquals(0, level(3));

        // Kept on disk for the next start.
        Properties stored = new Properties();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mmkv/mmkv.default");
        try (InputStream in = new FileInputStream(file)) {
            stored.load(in);
        }
        assertNotNull(stored.getProperty("UnlockTemplate2"));
        assertNotNull(stored.getProperty("UnlockTemplate3"));

        // Opened again, the screen offers only Pro.
        PurchaseDetailActivity again = openUnlockScreen(home, 3);
        assertEquals(View.INVISIBLE, again.findViewById(R.id.ll_btn).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_vip).getVisibility());
    }

    private static View findShown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aLockedBackgroundOpensTheUnlockScreenAndTheEditorRefreshesOnReturn() throws Exception {
        Activity home = startApp().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(home.findViewById(R.id.btn_add));
        EditActivity edit = follow(home, EditActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        click(edit.findViewById(R.id.bt_background));

        // The "Paper" background is not free in the shipped config: its page shows the lock.
        ViewPager pager = edit.findViewById(R.id.view_pager_background);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View lock = findShown(pager, R.id.lock);
        assertNotNull(lock);
        // The first tap downloads the background, the tap after it meets the lock.
        click((View) lock.getParent());
        waitFor(() -> ResManager.getInstance().getBackgroundState("paper_1.webp") == DownloadState.SUCCESS);
        click((View) findShown(pager, R.id.lock).getParent());

        Intent sent = shadowOf(edit).getNextStartedActivity();
        assertEquals("background", sent.getStringExtra("type"));
        assertEquals("Paper", sent.getStringExtra("group"));
        PurchaseDetailActivity unlock = Robolectric.buildActivity(PurchaseDetailActivity.class, sent).setup().get();
        // The banner preview; the group's level (0: groups report unlocked) offers only Pro.
        assertTrue(((ViewGroup) unlock.findViewById(R.id.container)).getChildCount() > 0);
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.btn_vip).getVisibility());
        assertEquals(View.INVISIBLE, unlock.findViewById(R.id.ll_btn).getVisibility());
        click(unlock.findViewById(R.id.btn_back));
        assertTrue(unlock.isFinishing());

        // Back in the editor, the open background panel redraws its page.
        RecyclerView page = (RecyclerView) findShown(pager, R.id.lock).getParent().getParent();
        AtomicBoolean redrawn = new AtomicBoolean();
        page.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn.set(true);
            }
        });
        shadowOf(edit).receiveResult(sent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(redrawn.get());
        assertNotNull(findShown(pager, R.id.lock));
    }
}
