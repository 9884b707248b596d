/*
 * Sticker element that adds a type, transform, color, sticker and material names and tag lists to
 * the shared fields.
 */
package com.velnoza.logomaker.bean.entity;

import java.util.List;

public class StickerElement extends BaseElement {

    public int type;
    public float aspect = 1;
    public float roration;
    public float alpha = 1;
    public String stickerName;
    public String stickerGroup;
    public String materialName;
    public String materialGroup;
    public int stickerColor;
    public boolean isLogo;

    public List<String> scenarios;
    public List<String> styles;

    /**
     * Copies into other, which must be non-null; constraints, index, level, maskImageName,
     * scenarios and styles of other are left as they were, and string fields are shared
     * references.
     */
    public void copy(StickerElement other) {
        other.eraserPath=this.eraserPath;
        other.imagePath=this.imagePath;
        other.resultPath=this.resultPath;
        other.stickerColor = this.stickerColor;
        other.stickerName = this.stickerName;
        other.stickerGroup = this.stickerGroup;
        other.materialName = this.materialName;
        other.materialGroup = this.materialGroup;
        other.type = this.type;
        other.aspect = this.aspect;
        other.roration = this.roration;
        other.alpha = this.alpha;
        other.isLogo = this.isLogo;
    }
}
