/*
 * Copies the color-related fields of a text element: type, color, font effect and material group.
 */
package com.velnoza.logomaker.operate.bean;

import com.velnoza.logomaker.bean.entity.TextElement;

public class OperateTextColorBean {
    public int type;
    public int color;
    public String materialName;
    public String materialGroup;

    public OperateTextColorBean(TextElement textElement) {
        this.type = textElement.textType;
        this.color = textElement.textColor;
        // materialName holds the element's fontFx value, which lines up with the sticker color
        // bean.
        this.materialName = textElement.fontFx;
        this.materialGroup = textElement.materialGroup;
    }
}
