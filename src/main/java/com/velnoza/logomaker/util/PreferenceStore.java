/*
 * A single shared wrapper around MMKV's default store, reached through getInstance. It exposes
 * typed getters and setters and names the app's own keys for save counters, the rate-us answer,
 * cached prices and unlocked content groups. The store is bound when the instance is first
 * created, so MMKV must already be initialized by then.
 */
package com.velnoza.logomaker.util;

import com.tencent.mmkv.MMKV;

public class PreferenceStore {
    private static PreferenceStore instance;

    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    private PreferenceStore() {

    }

    private MMKV kv = MMKV.defaultMMKV();


    public boolean hasKey(String key) {
        return kv.containsKey(key);
    }

    public boolean getBoolean(String key) {
        // A key that was never written reads as true here, unlike isRateUsLike, which defaults to
        // false.
        return kv.decodeBool(key, true);
    }

    public Integer getIntegerOrNull(String key) {
        return kv.decodeInt(key);
    }

    public Integer getInteger(String key, int defaultValue) {
        return kv.decodeInt(key, defaultValue);
    }

    public float getFloat(String key) {
        return kv.decodeFloat(key);
    }

    public String getString(String key, String defaultValue) {
        return kv.decodeString(key, defaultValue);
    }

    public String getStringOrNull(String key) {
        return kv.decodeString(key, (String) null);
    }

    public void putInt(String key, int value) {
        kv.encode(key, value);
    }

    public void putFloat(String key, float value) {
        kv.encode(key, value);
    }

    public void putBoolean(String key, boolean value) {
        kv.encode(key, value);
    }

    public void putString(String key, String value) {
        kv.encode(key, value);
    }

    /**
     * 缓存的价格
     */
    public String getPrice(String skuId, String defaultPrice) {
        // Prices are stored under the SKU id with "price" appended, so "pro" reads the key
        // "proprice". The default is returned when nothing is cached.
        return getString(skuId + "price", defaultPrice);
    }

    public void setSaveDoneCount(int count) {
        putInt("SaveDoneCount", count);
    }

    public int getSaveDoneCount() {
        return getInteger("SaveDoneCount", 0);
    }

    public void setRateUsLike(boolean like) {
        putBoolean("RateUsLike", like);
    }

    public boolean isRateUsLike() {
        // Returns the stored value, or false when the key is missing.
        return kv.decodeBool("RateUsLike", false);
    }

    public void setSaveFreeCount(int count) {
        putInt("saveFreeCount", count);
    }

    public int getSaveFreeCount() {
        return getInteger("saveFreeCount", 0);
    }

    /**
     * Each group gets its own flag key, so group "retro" sets "UnlockMaterialretro" to true.
     * Nothing in this class clears an unlock.
     */
    public void unlockMaterial(String group) {
        putBoolean("UnlockMaterial" + group, true);
    }

    public void unlockBackground(String group) {
        putBoolean("UnlockBackground" + group, true);
    }

    public void unlockFrame(String group) {
        putBoolean("UnlockFrame" + group, true);
    }

    public void unlockSticker(String group) {
        putBoolean("UnlockSticker" + group, true);
    }

    /**
     * The Group variants only forward to the per-kind unlock, so both write the same key.
     */
    public void unlockMaterialGroup(String group) {
        unlockMaterial(group);
    }

    public void unlockBackgroundGroup(String group) {
        unlockBackground(group);
    }

    public void unlockFrameGroup(String group) {
        unlockFrame(group);
    }

    public void unlockStickerGroup(String group) {
        unlockSticker(group);
    }
}
