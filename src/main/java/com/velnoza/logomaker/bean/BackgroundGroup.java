/*
 * Named category of backgrounds, with a thumbnail, a state and its background list.
 */
package com.velnoza.logomaker.bean;

import java.util.List;

public class BackgroundGroup {
    public int state;
    public String category;
    public String thumbnail;
    public List<BackgroundBean> backgrounds;
    public BackgroundGroup() {
    }

    public BackgroundGroup(String category, List<BackgroundBean> backgrounds) {
        this.category = category;
        this.backgrounds = backgrounds;
    }

    /**
     * Returns true unconditionally; state is never consulted.
     */
    public boolean isUnlock() {
        return true;
    }
}
