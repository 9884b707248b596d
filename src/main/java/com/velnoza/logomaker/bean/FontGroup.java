/*
 * Named group of fonts read from JSON; unknown properties are skipped rather than failing.
 */
package com.velnoza.logomaker.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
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
     * Always true, whatever the group holds.
     */
    public boolean isUnlock() {
        return true;
    }
}
