/*
 * A process-wide singleton that turns the app's bundled JSON config assets into cached lists of
 * font, sticker, frame, material, background, banner, logo-group, search-tag and custom-logo data,
 * and answers lookups against them. Most list getters reload from assets whenever their cache is
 * null or empty, and every lookup method goes through those getters rather than the fields, so a
 * lookup works even before init() runs. File names are usually rewritten from .jpg/.png to .webp
 * before matching, because the configs list .webp names. Download states are set by checking for a
 * downloaded file, then for a bundled asset. Template loading applies the same name rewrites, and
 * loadRemoteConfig() fetches a remote rating probability and an unread feedback count.
 */
package com.velnoza.logomaker.manager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.bean.BackgroundBean;
import com.velnoza.logomaker.bean.BackgroundGroup;
import com.velnoza.logomaker.bean.CustomCategory;
import com.velnoza.logomaker.bean.Font;
import com.velnoza.logomaker.bean.FontGroup;
import com.velnoza.logomaker.bean.Materail;
import com.velnoza.logomaker.bean.MaterialGroup;
import com.velnoza.logomaker.bean.PurchaseBannerBean;
import com.velnoza.logomaker.bean.SearchTagConfig;
import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.bean.StickerGroup;
import com.velnoza.logomaker.bean.StickerGroup1;
import com.velnoza.logomaker.bean.TemplateGroup;
import com.velnoza.logomaker.bean.entity.BgConfig;
import com.velnoza.logomaker.bean.entity.CustomLogoType;
import com.velnoza.logomaker.bean.entity.MaterailConfig;
import com.velnoza.logomaker.bean.entity.StickerConfig;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.bean.event.FeedbackTipEvent;
import com.velnoza.logomaker.util.AssetReader;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.PreferenceStore;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.LogoDownloadConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.feedback.http.HttpError;
import com.prilaren.feedback.message.callback.CountCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ConfigManager {

    /**
     * Created on first getInstance() call and never replaced afterwards.
     */
    private static ConfigManager instance;
    /**
     * One shared parser for all asset reads; parseTemplate() builds its own instance instead.
     */
    private com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * Cached group lists, each filled lazily by its getter; an empty list counts as not loaded and
     * triggers another asset read on the next call.
     */
    private List<FontGroup> fontGroups;
    /**
     * Public, but normally filled through getFeedbackList(), which replaces it whenever it is null
     * or empty.
     */
    public List<String> feedbackList;
    private List<StickerGroup> stickerGroups;
    private List<StickerGroup> frameGroups;
    private List<MaterialGroup> materialGroups;
    private List<BackgroundGroup> backgroundGroups;
    private List<PurchaseBannerBean> banners;
    /**
     * Public, filled lazily by getSearchKeywords().
     */
    public List<String> searchKeywords;
    private List<TemplateGroup> logoGroups;
    private List<SearchTagConfig> searchTags;
    private List<CustomCategory> customCategories;
    private List<CustomLogoType> customLogoTypes;
    /**
     * Starts at 0.2 and keeps that value until a fetchRateConfig() callback sets it, which may
     * happen well after startup because the request is asynchronous.
     */
    public double rateProbability = 0.2;
    /**
     * Stays 0 if loadVersionCode() has not run or failed, so the remote "version" is then compared
     * against 0.
     */
    private float appVersionCode;   // Helper field for rate probability check.
    /**
     * Starts empty; init() appends "Album", and getStickerGroups()/getFrameGroups() append the
     * category of every group flagged isNM, skipping categories already present.
     */
    public List<String> nmCategories = new ArrayList<>();
    /**
     * Filled by initStickerTags() and handed out as the live list, so callers see later clears and
     * additions.
     */
    private List<String> stickerTags = new ArrayList<>();
    /**
     * Maps a sticker name, with .png rewritten to .webp, to its de-duplicated '#' scene tags with
     * the '#' removed.
     */
    public HashMap<String, List<String>> stickerTagMap = new HashMap<>();
    private final Object lock = new Object();

    private ConfigManager() {
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check under the class
     * lock stops two threads that both passed the outer check from each creating an instance.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager .class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Adds "Album" before any group load on this path, so on a fresh instance it is the first
     * nmCategories entry, then warms the caches. initStickerTags() runs last and reads its own
     * asset file.
     */
    public void init() {
        nmCategories.add("Album");
        getStickerGroups();
        getFrameGroups();
        getFontGroups();
        getMaterialGroups();
        getBackgroundGroups();
        initStickerTags();
    }

    /*
     * Read the app version code, fetch the remote rate config and register the feedback listener.
     * */
    public void loadRemoteConfig() {
        // Runs synchronously before the request below is sent, so the callback compares against
        // the installed version code.
        loadVersionCode();
        fetchRateConfig();
        setupFeedbackListener();
    }

    private void loadVersionCode() {
        try {
            // The int versionCode is widened into the float field.
            PackageInfo pInfo = MyApplication.appContext.getPackageManager().getPackageInfo(MyApplication.appContext.getPackageName(), 0);
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public void fetchRateConfig() {
        // Appending the current time makes every request URL distinct, so no cached response is
        // reused.
        String configUrl = "https://res.configserver.example/app/rate_trail.json?v=" + System.currentTimeMillis();
        HttpManager.getInstance().get(configUrl, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("ConfigManager", "result: " + result);
                    // A response that is not a JSON object fails this cast and lands in the catch
                    // below.
                    JsonObject rateJson = (JsonObject) new JsonParser().parse(result);
                    // A missing "version" key makes get() return null, and the NPE is caught,
                    // which disables rating.
                    int version = rateJson.get("version").getAsInt();

                    // Example: with installed version 35, a remote version of 35 or lower sets 0,
                    // and 36 reads "rateProbability" from the response.
                    if (version <= appVersionCode) {
                        // Close rate.
                        rateProbability = 0;
                    } else {
                        rateProbability = rateJson.get("rateProbability").getAsDouble();
                    }
                } catch (Exception ignored) {
                    // Any parse failure, including a missing "rateProbability", also disables
                    // rating.
                    rateProbability = 0;
                }
                Log.e("ConfigManager", "onSuccess: " + rateProbability);
                // While the "first" flag is set, the first callback, success or error, calls
                // generateRandomValue() once and then clears the flag, so later fetches skip it.
                if (PreferenceStore.getInstance().getBoolean("first")) {
                    VipManager.getInstance().generateRandomValue();
                    PreferenceStore.getInstance().putBoolean("first", false);
                }
            }

            @Override
            public void onError(HttpError error, String message) {
                // A failed request disables rating for this run, then does the same one-time
                // "first" handling as the success path.
                rateProbability = 0;
                if (PreferenceStore.getInstance().getBoolean("first")) {
                    VipManager.getInstance().generateRandomValue();
                    PreferenceStore.getInstance().putBoolean("first", false);
                }
            }
        });
    }

    /**
     * Only a positive unread count has an effect: it sets the app-state flag and posts a
     * FeedbackTipEvent. A zero count leaves any earlier flag as it was.
     */
    private void setupFeedbackListener() {
        FeedbackManager.getInstance().requestUnreadCount(new CountCallback() {
            @Override
            public void onCount(int count) {
                if (count > 0) {
                    AppStateManager.getInstance().setNewFeedbackMessage(true);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new FeedbackTipEvent());
                }
            }
        });
    }

    /**
     * Read or parse errors are swallowed, and the parsed list is copied into a new ArrayList. The
     * result is never null: it falls back to an empty list, which makes the next call read the
     * asset again.
     */
    public List<FontGroup> getFontGroups() {
        if (fontGroups == null || fontGroups.size() == 0) {
            List<FontGroup> group = null;
            try {
                String json = AssetReader.readAssetText("config/fonts.json");
                group = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<FontGroup>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (group != null && group.size() > 0) {
                fontGroups = new ArrayList<>(group);
            }
            if (fontGroups == null) {
                fontGroups = new ArrayList<>();
            }
        }
        return fontGroups;
    }

    /**
     * Same lazy pattern as getFontGroups(), reading a plain string list; also refills the public
     * field if a caller emptied it.
     */
    public List<String> getFeedbackList() {
        if (feedbackList == null || feedbackList.size() == 0) {
            List<String> list = null;
            try {
                String json = AssetReader.readAssetText("config/feedback.json");
                list = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (list != null && list.size() > 0) {
                feedbackList = new ArrayList<>(list);
            }
            if (feedbackList == null) {
                feedbackList = new ArrayList<>();
            }
        }
        return feedbackList;
    }

    /**
     * Same lazy pattern, returning the shared list itself, so caller edits affect later calls.
     */
    public List<String> getSearchKeywords() {
        if (searchKeywords == null || searchKeywords.size() == 0) {
            List<String> list = null;
            try {
                String json = AssetReader.readAssetText("config/search_keyword.json");
                list = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (list != null && list.size() > 0) {
                searchKeywords = new ArrayList<>(list);
            }
            if (searchKeywords == null) {
                searchKeywords = new ArrayList<>();
            }
        }
        return searchKeywords;
    }

    /**
     * Returns "Color" for empty input and for names not found. The extension rewrite replaces
     * ".jpg"/".png" anywhere in the string, e.g. "Wood.png" becomes "Wood.webp", then matches it
     * case-insensitively against material names, returning the first matching group's category.
     */
    public String getMaterialCategory(String data) {
        if (TextUtils.isEmpty(data)) {
            return "Color";
        }
        data = data.replace(".jpg", ".webp").replace(".png", ".webp");
        List<MaterialGroup> groupList = getMaterialGroups();
        if (groupList != null) {
            for (MaterialGroup group : groupList) {
                if (group.materails != null && group.materails.size() > 0) {
                    for (Materail materail : group.materails) {
                        if (data.equalsIgnoreCase(materail.name)) {
                            return group.category;
                        }
                    }
                }
            }
        }
        return "Color";
    }

    /**
     * Same rewrite and "Color" default as getMaterialCategory(), searched over background groups.
     */
    public String getBackgroundCategory(String data) {
        if (TextUtils.isEmpty(data)) {
            return "Color";
        }
        data = data.replace(".jpg", ".webp").replace(".png", ".webp");
        List<BackgroundGroup> groupList = getBackgroundGroups();
        if (groupList != null) {
            for (BackgroundGroup group : groupList) {
                if (group.backgrounds != null && group.backgrounds.size() > 0) {
                    for (BackgroundBean bg : group.backgrounds) {
                        if (data.equalsIgnoreCase(bg.name)) {
                            return group.category;
                        }
                    }
                }
            }
        }
        return "Color";
    }

    /**
     * No extension rewrite here; the font name is matched case-insensitively, and "Serif" is the
     * result for empty or unknown names.
     */
    public String getFontGroup(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return "Serif";
        }
        List<FontGroup> fontGroups = getFontGroups();
        if (fontGroups != null) {
            for (FontGroup group : fontGroups) {
                if (group.fonts != null && group.fonts.size() > 0) {
                    for (Font font : group.fonts) {
                        if (fontName.equalsIgnoreCase(font.fontName)) {
                            return group.group;
                        }
                    }
                }
            }
        }
        return "Serif";
    }

    /**
     * Unlike the other lookups this match is exact and case-sensitive (List.contains), and it
     * returns null when no logo group lists the name.
     */
    public String getTemplateGroup(String name) {
        List<TemplateGroup> logoGroups = getLogoGroups();
        if (logoGroups != null) {
            for (TemplateGroup group : logoGroups) {
                if (group.templates != null && group.templates.contains(name)) {
                    return group.name;
                }
            }
        }
        return null;
    }

    /**
     * Any name containing ".Project" is treated as a user album item and returned as "Album", the
     * category init() puts first in nmCategories. Otherwise, e.g. "winterchrismas_01.png" becomes
     * "winter01.webp" and is matched in sticker groups first, then frame groups, so a name in both
     * yields the sticker category. Returns null when empty or unmatched.
     */
    public String getStickerCategory(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        if (data.contains(".Project")) {
            return "Album";
        }
        data = data.replace(".jpg", ".webp").replace(".png", ".webp").replace("winterchrismas_", "winter");
        List<StickerGroup> stickerGroups = getStickerGroups();
        if (stickerGroups != null) {
            for (StickerGroup group : stickerGroups) {
                if (group.stickers != null && group.stickers.size() > 0) {
                    for (Sticker sticker : group.stickers) {
                        if (data.equalsIgnoreCase(sticker.name)) {
                            return group.category;
                        }
                    }
                }
            }
        }

        List<StickerGroup> frameGroups = getFrameGroups();
        if (frameGroups != null) {
            for (StickerGroup group : frameGroups) {
                if (group.stickers != null && group.stickers.size() > 0) {
                    for (Sticker sticker : group.stickers) {
                        if (data.equalsIgnoreCase(sticker.name)) {
                            return group.category;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list; it is empty until initStickerTags() has run.
     */
    public List<String> getStickerTags() {
        return stickerTags;
    }

    /**
     * Clears the tag list but not stickerTagMap, whose entries are overwritten by name. Only
     * scenes beginning with '#' count, and replace() strips every '#', so "#a#b" becomes "ab". A
     * sticker with scenes but no '#' entries gets an empty list, and one with null scenes gets no
     * map entry.
     */
    private void initStickerTags() {
        stickerTags.clear();
        List<StickerGroup1> list = getResourceStickerGroups();
        if (list != null && list.size() > 0) {
            for (StickerGroup1 group : list) {
                if (group.resources != null) {
                    for (Sticker sticker : group.resources) {
                        if (sticker.scenes != null) {
                            List<String> tags = new ArrayList<>();
                            for (String scene : sticker.scenes) {
                                if (scene.startsWith("#")) {
                                    scene = scene.replace("#", "");
                                    if (!stickerTags.contains(scene)) {
                                        stickerTags.add(scene);
                                    }
                                    if (!tags.contains(scene)) {
                                        tags.add(scene);
                                    }
                                }
                            }
                            // Only ".png" is rewritten for the key, so a ".jpg" name is stored as
                            // it is.
                            stickerTagMap.put(sticker.name.replace(".png", ".webp"), tags);
                        }
                    }
                }
            }
        }
        // Logs every mapped name, then the tag count; this logging has no other effect.
        for (String name : stickerTagMap.keySet()) {
            Log.e("ConfigManager", "initStickerTag: " + name);
        }
        Log.e("ConfigManager", "initStickerTag: " + stickerTags.size());
    }

    /**
     * Not cached: every call re-reads and re-parses the asset. Read or parse errors give an empty
     * list.
     */
    public List<StickerGroup1> getResourceStickerGroups() {
        List<StickerGroup1> groups = null;
        try {
            String json = AssetReader.readAssetText("config/sticker_group.json");
            groups = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<StickerGroup1>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (groups == null) {
            groups = new ArrayList<>();
        }
        return groups;
    }

    /**
     * Alongside caching, the isNM categories are added to nmCategories, but only on a load that
     * parses a non-empty list. The contains check keeps repeated loads from adding duplicates.
     */
    public List<StickerGroup> getStickerGroups() {
        if (stickerGroups == null || stickerGroups.size() == 0) {
            List<StickerGroup> list = null;
            try {
                String json = AssetReader.readAssetText("config/stickers.json");
                list = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<StickerGroup>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (list != null && list.size() > 0) {
                stickerGroups = new ArrayList<>(list);
                for (StickerGroup group : list) {
                    if (group.isNM && nmCategories != null && !nmCategories.contains(group.category)) {
                        nmCategories.add(group.category);
                    }
                }
            }
            if (stickerGroups == null) {
                stickerGroups = new ArrayList<>();
            }
        }
        return stickerGroups;
    }

    /**
     * Mirrors getStickerGroups() for frames, sharing nmCategories, so a category flagged isNM in
     * both files appears once.
     */
    public List<StickerGroup> getFrameGroups() {
        if (frameGroups == null || frameGroups.size() == 0) {
            List<StickerGroup> list = null;
            try {
                String json = AssetReader.readAssetText("config/frames.json");
                list = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<StickerGroup>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (list != null && list.size() > 0) {
                frameGroups = new ArrayList<>(list);
                for (StickerGroup group : list) {
                    if (group.isNM && nmCategories != null && !nmCategories.contains(group.category)) {
                        nmCategories.add(group.category);
                    }
                }
            }
            if (frameGroups == null) {
                frameGroups = new ArrayList<>();
            }
        }
        return frameGroups;
    }

    /**
     * Same lazy pattern as getFontGroups(), for materials.
     */
    public List<MaterialGroup> getMaterialGroups() {
        if (materialGroups == null || materialGroups.size() == 0) {
            List<MaterialGroup> list = null;
            try {
                String json = AssetReader.readAssetText("config/materials.json");
                list = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<MaterialGroup>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (list != null && list.size() > 0) {
                materialGroups = new ArrayList<>(list);
            }
            if (materialGroups == null) {
                materialGroups = new ArrayList<>();
            }
        }
        return materialGroups;
    }


    /**
     * Takes the first group whose category matches case-insensitively and returns a fresh list, so
     * callers may change it without touching the cache. A null category, no groups or no match all
     * give an empty list.
     */
    public List<Sticker> getFrameStickers(String category) {
        List<Sticker> stickers = new ArrayList<>();
        List<StickerGroup> groups = getFrameGroups();
        if (category == null || groups == null || groups.size() < 1) {
            return stickers;
        }
        StickerGroup findGroup = null;
        for (StickerGroup group : groups) {
            if (category.equalsIgnoreCase(group.category)) {
                findGroup = group;
                break;
            }
        }
        if (findGroup != null && findGroup.stickers != null) {
            stickers.addAll(findGroup.stickers);
        }
        return stickers;
    }

    /**
     * Same as getFrameStickers() but over sticker groups.
     */
    public List<Sticker> getStickers(String category) {
        List<Sticker> stickers = new ArrayList<>();
        List<StickerGroup> groups = getStickerGroups();
        if (category == null || groups == null || groups.size() < 1) {
            return stickers;
        }
        StickerGroup findGroup = null;
        for (StickerGroup group : groups) {
            if (category.equalsIgnoreCase(group.category)) {
                findGroup = group;
                break;
            }
        }
        if (findGroup != null && findGroup.stickers != null) {
            stickers.addAll(findGroup.stickers);
        }
        return stickers;
    }

    /**
     * Applies the same rewrite as getStickerCategory(), then returns the owning group's state only
     * while that group is locked. Empty names, unmatched names and unlocked groups all give 0.
     */
    public int getStickerState(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        name = name.replace(".jpg", ".webp").replace(".png", ".webp").replace("winterchrismas_", "winter");
        List<StickerGroup> groups = getStickerGroups();
        if (groups == null || groups.size() < 1) {
            return 0;
        }

        for (StickerGroup group : groups) {
            List<Sticker> stickers = group.stickers;
            if (stickers != null) {
                for (Sticker sticker : stickers) {
                    if (sticker.name.equalsIgnoreCase(name)) {
                        if (group.isUnlock()) {
                            return 0;
                        } else {
                            return group.state;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Same as getStickerState() but over frame groups.
     */
    public int getFrameState(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        name = name.replace(".jpg", ".webp").replace(".png", ".webp").replace("winterchrismas_", "winter");
        List<StickerGroup> groups = getFrameGroups();
        if (groups == null || groups.size() < 1) {
            return 0;
        }

        for (StickerGroup group : groups) {
            List<Sticker> stickers = group.stickers;
            if (stickers != null) {
                for (Sticker sticker : stickers) {
                    if (sticker.name.equalsIgnoreCase(name)) {
                        if (group.isUnlock()) {
                            return 0;
                        } else {
                            return group.state;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Unlike getMaterialCategory(), there is no extension rewrite here, so "x.png" does not match
     * an entry named "x.webp". State rules follow getStickerState().
     */
    public int getMaterialState(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        List<MaterialGroup> groups = getMaterialGroups();
        if (groups == null || groups.size() < 1) {
            return 0;
        }
        for (MaterialGroup group : groups) {
            List<Materail> materails = group.materails;
            if (materails != null) {
                for (Materail materail : materails) {
                    if (materail.name.equalsIgnoreCase(name)) {
                        if (group.isUnlock()) {
                            return 0;
                        } else {
                            return group.state;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Same rules as getMaterialState(), with the name compared as given, over background groups.
     */
    public int getBackgroundState(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        List<BackgroundGroup> groups = getBackgroundGroups();
        if (groups == null || groups.size() < 1) {
            return 0;
        }
        for (BackgroundGroup group : groups) {
            List<BackgroundBean> backgroundBeans = group.backgrounds;
            if (backgroundBeans != null) {
                for (BackgroundBean bg : backgroundBeans) {
                    if (bg.name.equalsIgnoreCase(name)) {
                        if (group.isUnlock()) {
                            return 0;
                        } else {
                            return group.state;
                        }
                    }
                }
            }
        }
        return 0;

    }

    /**
     * True only if some frame group's category matches case-insensitively; empty input gives
     * false.
     */
    public boolean isFrameCategory(String category) {
        if (TextUtils.isEmpty(category)) {
            return false;
        }
        List<StickerGroup> groups = getFrameGroups();
        if (groups == null || groups.size() < 1) {
            return false;
        }
        for (StickerGroup group : groups) {
            if (category.equalsIgnoreCase(group.category)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates entirely; kept as a separate entry point.
     */
    public void initStickerConfig(Sticker sticker) {
        updateStickerDownloadState(sticker);
    }

    /**
     * Creates the config once and links it back to its owner, then sets SUCCESS or FAIL by where
     * the file is found. If listing the bundled assets throws IOException, downloadState is left
     * as it was.
     */
    public void updateStickerDownloadState(Sticker sticker) {
        if (sticker.stickerConfig == null) {
            StickerConfig config = new StickerConfig();
            config.filename = sticker.name;
            config.owner = sticker;
            sticker.stickerConfig = config;
        }

        // "WC1" stickers also count as present under their name minus its first eight characters,
        // so those names must be at least eight characters long.
        if ("WC1".equals(sticker.group)) {
            File loadFile = ResManager.getInstance().getStickerFile(sticker.name);
            File winterFile = ResManager.getInstance().getStickerFile(sticker.name.substring(8));
            try {
                // The short-circuit order means the comparatively costly asset folder listing only
                // happens when neither local file exists.
                if (loadFile.exists() || winterFile.exists() || Arrays.asList(MyApplication.appContext.getResources().getAssets().list("sticker")).contains(sticker.name)) {
                    sticker.stickerConfig.downloadState = DownloadState.SUCCESS;
                } else {
                    sticker.stickerConfig.downloadState = DownloadState.FAIL;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File loadFile = ResManager.getInstance().getStickerFile(sticker.name);
            try {
                if (loadFile.exists() || Arrays.asList(MyApplication.appContext.getResources().getAssets().list("sticker")).contains(sticker.name)) {
                    sticker.stickerConfig.downloadState = DownloadState.SUCCESS;
                } else {
                    sticker.stickerConfig.downloadState = DownloadState.FAIL;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same first-match, fresh-copy behaviour as getStickers(), over background groups.
     */
    public List<BackgroundBean> getBackgrounds(String category) {
        List<BackgroundBean> stickers = new ArrayList<>();
        List<BackgroundGroup> groups = getBackgroundGroups();

        if (category == null || groups == null || groups.size() < 1) {
            return stickers;
        }
        BackgroundGroup findGroup = null;
        for (BackgroundGroup group : groups) {
            if (category.equalsIgnoreCase(group.category)) {
                findGroup = group;
                break;
            }
        }
        if (findGroup != null && findGroup.backgrounds != null) {
            stickers.addAll(findGroup.backgrounds);
        }
        return stickers;
    }

    /**
     * Plain alias of getMaterialsByCategory().
     */
    public List<Materail> getMaterials(String category) {
        return getMaterialsByCategory(category);
    }

    /**
     * First case-insensitive category match, copied into a new list; a null category or no groups
     * gives an empty list.
     */
    public List<Materail> getMaterialsByCategory(String category) {
        List<Materail> stickers = new ArrayList<>();
        List<MaterialGroup> groups = getMaterialGroups();
        if (category == null || groups == null || groups.size() < 1) {
            return stickers;
        }
        MaterialGroup findGroup = null;
        for (MaterialGroup group : groups) {
            if (category.equalsIgnoreCase(group.category)) {
                findGroup = group;
                break;
            }
        }
        if (findGroup != null && findGroup.materails != null) {
            stickers.addAll(findGroup.materails);
        }
        return stickers;
    }


    /**
     * Creates the config once with a back-link to the material. "Color" items are always SUCCESS
     * without any file check. Other items are FAIL only when neither a downloaded file nor a
     * bundled asset in "materail" exists, and the asset listing runs only when the earlier tests
     * are still true.
     */
    public void updateMaterialDownloadState(Materail materail) {
        if (materail.config == null) {
            MaterailConfig config = new MaterailConfig();
            config.filename = materail.name;
            config.owner = materail;
            materail.config = config;
        }
        File loadFile = ResManager.getInstance().getMaterialFile(materail.name);
        try {
            if (!materail.group.equals("Color") && !loadFile.exists() && !Arrays.asList(MyApplication.appContext.getResources().getAssets().list("materail")).contains(materail.name)) {
                materail.config.downloadState = DownloadState.FAIL;
            } else {
                materail.config.downloadState = DownloadState.SUCCESS;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Same lazy pattern as getFontGroups(), for backgrounds.
     */
    public List<BackgroundGroup> getBackgroundGroups() {
        if (backgroundGroups == null || backgroundGroups.size() == 0) {
            List<BackgroundGroup> list = null;
            try {
                String json = AssetReader.readAssetText("config/backgrounds.json");
                list = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<BackgroundGroup>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (list != null && list.size() > 0) {
                backgroundGroups = new ArrayList<>(list);
            }
            if (backgroundGroups == null) {
                backgroundGroups = new ArrayList<>();
            }
        }
        return backgroundGroups;
    }

    /**
     * Same rules as updateMaterialDownloadState(), checking the downloaded background file and the
     * bundled "background" asset folder.
     */
    public void updateBackgroundDownloadState(BackgroundBean bgBean) {
        if (bgBean.config == null) {
            BgConfig config = new BgConfig();
            config.filename = bgBean.name;
            config.owner = bgBean;
            bgBean.config = config;
        }
        File loadFile = ResManager.getInstance().getBgFile(bgBean.name);
        try {
            if (!bgBean.group.equals("Color") && !loadFile.exists() && !Arrays.asList(MyApplication.appContext.getResources().getAssets().list("background")).contains(bgBean.name)) {
                bgBean.config.downloadState = DownloadState.FAIL;
            } else {
                bgBean.config.downloadState = DownloadState.SUCCESS;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads straight from assets with no name rewrites, unlike loadLogoTemplate(); any read or
     * parse error returns null.
     */
    public Template loadDemoTemplate(String name) {
        String jsonPath = "config/demo/" + name;
        Template template = null;
        try {
            String json = AssetReader.readAssetText(jsonPath);
            template = gson.fromJson(json, Template.class);
        } catch (Exception e) {
        }
        return template;
    }

    public Template getTemplate(String name) {
        return loadLogoTemplate(name);
    }

    /**
     * Copies the bundled asset into the local file on first use, then re-checks existence instead
     * of relying on the copy's result. If the file is still missing, a download is queued and null
     * returned, so callers must retry once it finishes. The rewrites below change template names
     * into the .webp names used by the sticker, material and font configs.
     */
    public Template loadLogoTemplate(String name) {
        String src = "config/logo/" + name;
        File dest = ResManager.getInstance().getLogoJsonFile(name);
        if (!dest.exists()) {
            FileUtil.copyAssetFile(MyApplication.appContext, src, dest.getAbsolutePath());
        }
        if (!dest.exists()) {
            ResManager.getInstance().downloadLogo(new LogoDownloadConfig(name));
            return null;
        }
        // An exception after parsing returns the template as far as it was rewritten; an exception
        // during parsing leaves it null.
        Template template = null;
        try {
            String json = FileUtil.readFile(dest.getAbsolutePath());
            template = gson.fromJson(json, Template.class);
            if (template == null) {
                return null;
            }
            // The background name is rewritten only when backgroundType equals 107; other types
            // keep it unchanged.
            if (template.backgroundType == 107 && template.background != null) {
                template.background = template.background.replace(".jpg", ".webp");
            }

            if (template.stickerElements != null) {
                for (StickerElement element : template.stickerElements) {
                    if (element.stickerName != null) {
                        // Same rewrite as getStickerCategory(), so a later getStickerState()
                        // lookup on this name matches.
                        element.stickerName = element.stickerName.replace(".png", ".webp").replace("winterchrismas_", "winter");
                    }
                    if (element.materialName != null) {
                        element.materialName = element.materialName.replace(".jpg", ".webp");
                        element.materialName = element.materialName.replace(".png", ".webp");
                    }
                }
            }

            if (template.textElements != null) {
                for (TextElement element : template.textElements) {
                    if (element.fontFx != null) {
                        element.fontFx = element.fontFx.replace(".png", ".webp");
                        element.fontFx = element.fontFx.replace(".jpg", ".webp");
                    }
                }
            }
        } catch (Exception e) {
        }
        return template;
    }

    /**
     * Takes a file path rather than a template name and applies the same rewrites as
     * loadLogoTemplate(). Unlike that method, any exception makes it return null, even after a
     * successful parse.
     */
    public Template parseTemplate(String name) {
        try {
            String json = FileUtil.readText(name);
            Template template = new com.google.gson.Gson().fromJson(json, Template.class);
            if (template == null) {
                return null;
            }
            if (template.backgroundType == 107 && template.background != null) {
                template.background = template.background.replace(".jpg", ".webp");
            }

            if (template.stickerElements != null) {
                for (StickerElement element : template.stickerElements) {
                    if (element.stickerName != null) {
                        element.stickerName = element.stickerName.replace(".png", ".webp").replace("winterchrismas_", "winter");
                    }
                    if (element.materialName != null) {
                        element.materialName = element.materialName.replace(".jpg", ".webp");
                        element.materialName = element.materialName.replace(".png", ".webp");
                    }
                }
            }

            if (template.textElements != null) {
                for (TextElement element : template.textElements) {
                    if (element.fontFx != null) {
                        element.fontFx = element.fontFx.replace(".png", ".webp");
                        element.fontFx = element.fontFx.replace(".jpg", ".webp");
                    }
                }
            }
            return template;
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Both type and category must match case-insensitively, and the first such banner wins; empty
     * input or no match gives null.
     */
    public PurchaseBannerBean getBannerBean(String type, String category) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(category)){
            return null;
        }
        List<PurchaseBannerBean> list = getBanners();
        if (list != null && list.size() > 0) {
            for (PurchaseBannerBean bean : list) {
                if (type.equalsIgnoreCase(bean.type) && category.equalsIgnoreCase(bean.category)) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the earlier getters, the parsed list is stored directly without a copy, and read
     * errors are printed. The null guard sits outside the reload branch, so it also covers a parse
     * that returns null.
     */
    public List<PurchaseBannerBean> getBanners() {
        if (banners == null || banners.size() == 0) {
            try {
                String json = AssetReader.readAssetText("config/banners.json");
                banners = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<PurchaseBannerBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (banners == null) {
            banners = new ArrayList<>();
        }
        return banners;
    }

    /**
     * Same direct-store pattern as getBanners(); getTemplateGroup() searches this list.
     */
    public List<TemplateGroup> getLogoGroups() {
        if (logoGroups == null || logoGroups.size() == 0) {
            try {
                String json = AssetReader.readAssetText("config/logo_group.json");
                logoGroups = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<TemplateGroup>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (logoGroups == null) {
            logoGroups = new ArrayList<>();
        }
        return logoGroups;
    }

    /**
     * Same direct-store pattern as getBanners().
     */
    public List<SearchTagConfig> getSearchTags() {
        if (searchTags == null || searchTags.size() == 0) {
            try {
                String json = AssetReader.readAssetText("config/icon_search_tag.json");
                searchTags = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<SearchTagConfig>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (searchTags == null) {
            searchTags = new ArrayList<>();
        }
        return searchTags;
    }


    /**
     * Same direct-store pattern as getBanners().
     */
    public List<CustomCategory> getCustomCategories() {
        if (customCategories == null || customCategories.size() == 0) {
            try {
                String json = AssetReader.readAssetText("config/custom_logo_category.json");
                customCategories = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<CustomCategory>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (customCategories == null) {
            customCategories = new ArrayList<>();
        }
        return customCategories;
    }

    /**
     * Same direct-store pattern as getBanners().
     */
    public List<CustomLogoType> getCustomLogoTypes() {
        if (customLogoTypes == null || customLogoTypes.size() == 0) {
            try {
                String json = AssetReader.readAssetText("config/custom_logo_pool.json");
                customLogoTypes = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<CustomLogoType>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (customLogoTypes == null) {
            customLogoTypes = new ArrayList<>();
        }
        return customLogoTypes;
    }

    /**
     * Picks the group list by type, case-insensitively, then returns 0 for an unlocked matching
     * group and its state for a locked one. Empty arguments give 0. An unknown type or a category
     * that is not found falls through to 2. Example: ("frame", "Gold") with no frame group named
     * "Gold" returns 2, whereas the item-level state getters return 0 for no match.
     */
    public int getCategoryState(String type, String category) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(category)) {
            return 0;
        }
        if ("background".equalsIgnoreCase(type)) {
            List<BackgroundGroup> backgroundGroups = getBackgroundGroups();
            if (backgroundGroups != null && backgroundGroups.size() > 0) {
                for (BackgroundGroup group : backgroundGroups) {
                    if (category.equalsIgnoreCase(group.category)) {
                        if (group.isUnlock()) {
                            return 0;
                        } else {
                            return group.state;
                        }
                    }
                }
            }
        } else if ("material".equalsIgnoreCase(type)) {
            List<MaterialGroup> materialGroups = getMaterialGroups();
            if (materialGroups != null && materialGroups.size() > 0) {
                for (MaterialGroup group : materialGroups) {
                    if (category.equalsIgnoreCase(group.category)) {
                        if (group.isUnlock()) {
                            return 0;
                        } else {
                            return group.state;
                        }
                    }
                }
            }
        } else if ("frame".equalsIgnoreCase(type)) {
            List<StickerGroup> frameGroups = getFrameGroups();
            if (frameGroups != null && frameGroups.size() > 0) {
                for (StickerGroup group : frameGroups) {
                    if (category.equalsIgnoreCase(group.category)) {
                        if (group.isUnlock()) {
                            return 0;
                        } else {
                            return group.state;
                        }
                    }
                }
            }
        } else if ("sticker".equalsIgnoreCase(type)) {
            List<StickerGroup> stickerGroups = getStickerGroups();
            if (stickerGroups != null && stickerGroups.size() > 0) {
                for (StickerGroup group : stickerGroups) {
                    if (category.equalsIgnoreCase(group.category)) {
                        if (group.isUnlock()) {
                            return 0;
                        } else {
                            return group.state;
                        }
                    }
                }
            }
        }
        return 2;
    }

}
