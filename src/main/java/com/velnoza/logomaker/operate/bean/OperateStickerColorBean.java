/*
 * Copies just the color-related fields of a sticker element: type, color, and material name and
 * group.
 */
package com.velnoza.logomaker.operate.bean;

import com.velnoza.logomaker.bean.entity.StickerElement;

public class OperateStickerColorBean {
    public int type;
    public int color;
    public String materialName;
    public String materialGroup;

    /**
     * The values are read once, here; later edits to the element do not reach this bean.
     */
    public OperateStickerColorBean(StickerElement stickerElement) {
        this.type = stickerElement.type;
        this.color = stickerElement.stickerColor;
        this.materialName = stickerElement.materialName;
        this.materialGroup = stickerElement.materialGroup;
    }
}
