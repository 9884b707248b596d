package com.velnoza.logomaker.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velnoza.logomaker.AppTestSupport;
import com.velnoza.logomaker.bean.event.FeedbackTipEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** What MyApplication.onCreate starts in ConfigManager: init() on a worker thread, and loadRemoteConfig(). */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest extends AppTestSupport {
    @Test
    public void theStartLoadsEveryConfigTheRateConfigAndTheUnreadCount() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        // init's last step fills the sticker tags
        AppTestSupport.waitFor(() -> config.stickerTagMap.size() == 2);
        assertEquals(Arrays.asList("Album"), config.nmCategories);
        assertEquals(Arrays.asList("Business", "Sport"), config.getStickerTags());
        assertEquals(Arrays.asList("Sport"), config.stickerTagMap.get("shapes_2.webp"));
        Map<String, Object> loaded = new LinkedHashMap<>();
        loaded.put("fonts.json", config.getFontGroups());
        loaded.put("stickers.json", config.getStickerGroups());
        loaded.put("frames.json", config.getFrameGroups());
        loaded.put("materials.json", config.getMaterialGroups());
        loaded.put("backgrounds.json", config.getBackgroundGroups());
        loaded.put("sticker_group.json", config.getResourceStickerGroups());
        loaded.put("feedback.json", config.getFeedbackList());
        loaded.put("search_keyword.json", config.getSearchKeywords());
        loaded.put("banners.json", config.getBanners());
        loaded.put("logo_group.json", config.getLogoGroups());
        loaded.put("icon_search_tag.json", config.getSearchTags());
        loaded.put("custom_logo_category.json", config.getCustomCategories());
        loaded.put("custom_logo_pool.json", config.getCustomLogoTypes());
        for (Map.Entry<String, Object> entry : loaded.entrySet()) {
            String json = new String(Files.readAllBytes(Paths.get("src/main/assets/config", entry.getKey())), StandardCharsets.UTF_8);
            assertTrue(entry.getKey(), holds(new Gson().toJsonTree(entry.getValue()), JsonParser.parseString(json)));
        }

        // the rate config (version 1, above this build's 0) sets the remote probability
        AppTestSupport.waitFor(() -> config.rateProbability == 0.5);
        assertTrue(server.requests.contains("/app/rate_trail.json"));

        // the start found nothing unread (the server has answered once it knows the install);
        // a reply of the support team is found by the next ask
        AppTestSupport.waitFor(() -> !server.feedback.deviceIds().isEmpty());
        assertFalse(AppStateManager.getInstance().isNewFeedbackMessage());
        server.feedback.reply(server.feedback.deviceIds().get(0), "Fixed, please update the app");
        TipSubscriber home = new TipSubscriber();
        EventBus.getDefault().register(home);
        config.loadRemoteConfig();
        AppTestSupport.waitFor(() -> home.tips.get() == 1);
        EventBus.getDefault().unregister(home);
        assertTrue(AppStateManager.getInstance().isNewFeedbackMessage());
    }

    /** As the home screen, which shows the feedback tip on this event. */
    public static class TipSubscriber {
        final AtomicInteger tips = new AtomicInteger();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onFeedbackTip(FeedbackTipEvent event) {
            tips.incrementAndGet();
        }
    }

    /** Every value of the asset file is in what was loaded (beans add fields of their own). */
    private static boolean holds(JsonElement loaded, JsonElement asset) {
        if (asset.isJsonObject()) {
            JsonObject object = loaded.isJsonObject() ? loaded.getAsJsonObject() : null;
            for (Map.Entry<String, JsonElement> entry : asset.getAsJsonObject().entrySet()) {
                if (object == null || !object.has(entry.getKey()) || !holds(object.get(entry.getKey()), entry.getValue())) {
                    return false;
                }
            }
            return object != null;
        }
        if (asset.isJsonArray()) {
            if (!loaded.isJsonArray() || loaded.getAsJsonArray().size() != asset.getAsJsonArray().size()) {
                return false;
            }
            for (int i = 0; i < asset.getAsJsonArray().size(); i++) {
                if (!holds(loaded.getAsJsonArray().get(i), asset.getAsJsonArray().get(i))) {
                    return false;
                }
            }
            return true;
        }
        return asset.equals(loaded);
    }
}
