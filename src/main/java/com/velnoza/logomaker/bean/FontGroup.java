package com.velnoza.logomaker.bean;

import com.a.a.a.p;

import java.util.List;

/**
 * Groups fonts under one name.
 */
@p(b = true)
public class FontGroup {
    public String group;
    public List<Font> fonts;

    public FontGroup() {
    }

    public FontGroup(String group, List<Font> fonts) {
        this.group = group;
        this.fonts = fonts;
    }

    /**
     * Always reports unlocked.
     */
    public boolean isUnlock() {
        return true;
    }
}
