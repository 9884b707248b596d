/*
 * Keeps small pieces of app state in the shared PreferenceStore: a launch counter, a
 * feedback-message flag that the feedback-tip methods also read and write, and two search
 * histories saved as JSON strings. Every call goes straight to the store, so this object caches no
 * values and two callers always see the same stored data.
 */
package com.velnoza.logomaker.manager;

import com.velnoza.logomaker.util.PreferenceStore;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppStateManager {
    public AppStateManager() {
    }

    private static AppStateManager instance= new AppStateManager();
    /**
     * Returns the instance built when the class loads; the null branch runs only if that field
     * were ever null.
     */
    public static AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }

    public void incrementEnterAppCount() {
        // Reads the stored count, adds one and writes it back under the same key, so a stored 4
        // becomes 5.
        int enterAppCount = PreferenceStore.getInstance().getIntegerOrNull("enterAppCount");
        PreferenceStore.getInstance().putInt("enterAppCount", enterAppCount + 1);
    }


    public void setNewFeedbackMessage(boolean isNewFeedbackMessage) {
        PreferenceStore.getInstance().putBoolean("isNewFeedbackMessage", isNewFeedbackMessage);
    }

    /**
     * False until the flag is stored, then its stored value (getBoolean alone reads a missing key
     * as true).
     */
    public boolean isNewFeedbackMessage() {
        return  PreferenceStore.getInstance().hasKey("isNewFeedbackMessage") && PreferenceStore.getInstance().getBoolean("isNewFeedbackMessage");
    }

    public void setShowFeedbackTip(boolean show) {
        // Writes the same isNewFeedbackMessage key, so setting the tip also sets the message flag,
        // and the reverse.
        setNewFeedbackMessage(show);
    }

    public boolean shouldShowFeedbackTip() {
        // Reads through isNewFeedbackMessage, so the tip reads false until some value has been
        // stored.
        return isNewFeedbackMessage();
    }

    //搜索记录
    public List<String> getSearchTemplateHistories() {
        try {
            // A missing key yields null here, which skips parsing and falls through to the empty
            // list below.
            String jsonString = PreferenceStore.getInstance().getString("searchTemplateHistories", null);
            if (jsonString != null) {
                return JsonUtil.readValue(jsonString, new TypeReference<List<String>>() {});
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing entry or JSON that fails to parse both end here, so callers get a new, empty,
        // mutable list rather than null.
        return new ArrayList<>();
    }

    public void setSearchTemplateHistories(List<String> searchHistories) {
        try {
            String jsonString = JsonUtil.writeValueAsString(searchHistories);
            // Stores only when serialization produced text; on an IOException the history saved
            // earlier stays unchanged.
            if (jsonString != null) {
                PreferenceStore.getInstance().putString("searchTemplateHistories", jsonString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme as the template history but under its own key, so the two lists are stored and
     * read apart.
     */
    public List<String> getSearchStickerHistories() {
        try {
            String jsonString = PreferenceStore.getInstance().getString("searchStickerHistories", null);
            if (jsonString != null) {
                return JsonUtil.readValue(jsonString, new TypeReference<List<String>>() {});
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public void setSearchStickerHistories(List<String> searchHistories) {
        try {
            String jsonString = JsonUtil.writeValueAsString(searchHistories);
            if (jsonString != null) {
                PreferenceStore.getInstance().putString("searchStickerHistories", jsonString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
