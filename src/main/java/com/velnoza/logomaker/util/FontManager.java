/*
 * Resolves a font display name to a font file name through the configured font groups, then loads
 * a Typeface for it: first from the app's bundled "fonts" asset folder, otherwise from a file that
 * ResManager supplies. Loaded typefaces are kept in an in-memory map so each name is loaded once
 * while loading succeeds. getFontFileName always falls back to "AbrilFatface-Regular.ttf", so an
 * empty or unknown name still loads that default font. A single instance is created when the class
 * loads and is shared through getInstance.
 */
package com.velnoza.logomaker.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.bean.Font;
import com.velnoza.logomaker.bean.FontGroup;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontManager {
    private static FontManager instance = new FontManager();

    public static FontManager getInstance(){
        return instance;
    }

    /**
     * Cache
     */
    private Map<String, Typeface> fontCache = new HashMap<>();

    public Typeface getTypeface(String fontName) {
        String realName = getFontFileName(fontName);
        if (realName == null) {
            Log.e("----------------  ", "字体缺失：" + fontName);
            return null;
        }
        Log.e("TypefaceCache", "getFont: " + realName);
        // A miss here leads to a fresh load; a load that throws caches nothing, so the next call
        // tries again.
        Typeface typeface = fontCache.get(fontName);
        if (typeface == null) {
            Log.e("Typeface", "getFont: " + realName);
            try {
                // The asset folder is listed on every cache miss, and only a file name found in
                // that listing is loaded from assets; for example "AbrilFatface-Regular.ttf" is
                // opened as "fonts/AbrilFatface-Regular.ttf".
                List<String> strings = Arrays.asList(MyApplication.context.getResources().getAssets().list("fonts"));
                if (strings.contains(realName)) {
                    typeface = Typeface.createFromAsset(
                            MyApplication.context.getAssets(), "fonts/" + realName

                    );
                    fontCache.put(fontName, typeface);
                    return typeface;
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    // If listing the assets fails, the file from ResManager is tried, looked up by
                    // the original font name rather than the resolved file name.
                    typeface = Typeface.createFromFile(ResManager.getInstance().getFontFile(fontName));
                    fontCache.put(fontName, typeface);
                    return typeface;
                } catch (RuntimeException e2) {
                    e2.printStackTrace();
                }

            }
            // Reached when the file name is not among the bundled assets, or when the fallback
            // above threw; a RuntimeException here leaves the result null.
            try {
                typeface = Typeface.createFromFile(ResManager.getInstance().getFontFile(fontName));
                fontCache.put(fontName, typeface);
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            }

        }

        return typeface;
    }

    /**
     * Returns the first non-empty fontFileName whose Font.fontName matches fontName ignoring case,
     * so "abrilfatface" and "AbrilFatface" give the same file. An empty name, a null group list,
     * no match, or any Throwable all give the default file, so the result is never null.
     */
    public String getFontFileName(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return "AbrilFatface-Regular.ttf";
        }

        try {
            List<FontGroup> fontGroups = ConfigManager.getInstance().getFontGroups();

            if (fontGroups != null) {
                for (FontGroup g : fontGroups) {
                    if (g.fonts != null) {
                        // Iterates a copy of each group's list, so changes made to g.fonts during
                        // the loop do not affect it.
                        for (Font font : new ArrayList<>(g.fonts)) {
                            if (!TextUtils.isEmpty(font.fontFileName) && !TextUtils.isEmpty(fontName) && fontName.equalsIgnoreCase(font.fontName)) {
                                return font.fontFileName;
                            }

                        }
                    }
                }
            }
            return "AbrilFatface-Regular.ttf";
        } catch (Throwable t) {
            Log.e("TypefaceCache", "getRealName: " + t);
            return "AbrilFatface-Regular.ttf";
        }
    }

    private FontManager(){}
}
