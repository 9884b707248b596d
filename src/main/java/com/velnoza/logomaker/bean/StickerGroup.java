/*
 * Category of stickers with thumbnail, state and isNM flag, read from JSON with unknown fields
 * ignored.
 */
package com.velnoza.logomaker.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StickerGroup {
    public boolean isNM;
    public int state;
    public String thumbnail;
    public String category;
    public List<Sticker> stickers;

    public StickerGroup() {
    }

    public StickerGroup(String category, List<Sticker> stickers) {
        this.category = category;
        this.stickers = stickers;
    }

    /**
     * Returns true unconditionally; state and isNM are not read.
     */
    public boolean isUnlock() {
        return true;
    }
}
