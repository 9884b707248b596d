/*
 * Copies the fields that define a sticker's look and source (name, group, type, color, aspect,
 * material name and group) from a sticker element. An undo/redo entry can then restore the
 * sticker.
 */
package com.velnoza.logomaker.operate.bean;

import com.velnoza.logomaker.bean.entity.StickerElement;

public class OperateStickerBean {
    public String stickerName;
    public String stickerGroup;
    public int type;
    public int color;
    public float aspect;
    public String materialName;
    public String materialGroup;

    public OperateStickerBean(StickerElement stickerElement) {
        this.stickerName = stickerElement.stickerName;
        this.stickerGroup = stickerElement.stickerGroup;
        this.type = stickerElement.type;
        // The color is read from the element's stickerColor field.
        this.color = stickerElement.stickerColor;
        this.aspect = stickerElement.aspect;
        this.materialName = stickerElement.materialName;
        this.materialGroup = stickerElement.materialGroup;
    }
}
