/*
 * Text element holding font, spacing, color, outline, shadow, curve and rotation; textType chooses
 * between a plain color and a material.
 */
package com.velnoza.logomaker.bean.entity;

import android.graphics.Color;

public class TextElement extends BaseElement {
    //该常量用来区分是设置text字体颜色还是Text material
    public static final int TEXT_COLOR = 0;
    /**
     * Value of textType when a material group is applied instead of textColor.
     */
    public static final int TEXT_MATERAIL = 1;
    public String text;
    public float fontSize;
    public String fontName;
    /**
     * Stored as a string, so any value other than the default is kept as written.
     */
    public String textAlignment = "center";//默认居中
    public float wordSpacing;
    public float lineSpacing;
    //透明度
    public float alpha = 1;
    //字体颜色
    public int textColor = Color.BLACK;
    //模型text相关 文字长短限制
    public int textMinLength;
    /**
     * Together with textMinLength, bounds the text length; copy does not carry these limits over.
     */
    public int textMaxLength;
    public String textContentType;
    //标识是否显示placeholder
    public boolean hasHint = true;
    //判断是否开启文字阴影
    public boolean hasShadow;
    //判断是否开启描边
    public boolean hasOutline;
    //描边宽度
    public float outlineSize;
    //阴影大小
    public float shadowSize;
    //标识描边颜色
    public int outlineColor = Color.GRAY;
    //标识阴影颜色
    public int shadowColor = Color.GRAY;
    //标识阴影透明度
    public float shadowOpacity = 1;
    //字体类型
    public String fontFx;
    //标识Text类型,默认显示 "字体颜色"，若有材质则显示 "Text 材质"  0:Text Color  1:Text Material
    public int textType = TEXT_COLOR;
    //材质类型
    public String materialGroup;
    //弯曲度
    public int curve;
    //旋转角度
    public float roration = 0.0f;

    /**
     * Pushes this element's text and style into other, which must be non-null; textMinLength,
     * textMaxLength, textContentType, constraints, index, level and maskImageName are not copied,
     * so other keeps its own, and string fields are shared references rather than duplicates.
     */
    public void copy(TextElement other) {
        other.eraserPath = this.eraserPath;
        other.imagePath = this.imagePath;
        other.resultPath = this.resultPath;
        other.text = this.text;
        other.fontSize = this.fontSize;
        other.fontName = this.fontName;
        other.wordSpacing = this.wordSpacing;
        other.lineSpacing = this.lineSpacing;
        other.textAlignment = this.textAlignment;
        other.textColor = this.textColor;
        other.hasHint = this.hasHint;
        other.textType = this.textType;
        other.hasShadow = this.hasShadow;
        other.hasOutline = this.hasOutline;
        other.outlineSize = this.outlineSize;
        other.shadowSize = this.shadowSize;
        other.outlineColor = this.outlineColor;
        other.shadowOpacity = this.shadowOpacity;
        other.shadowColor = this.shadowColor;
        other.alpha = this.alpha;
        other.fontFx = this.fontFx;
        other.materialGroup = this.materialGroup;
        other.roration = this.roration;
        other.curve = this.curve;
    }
}
