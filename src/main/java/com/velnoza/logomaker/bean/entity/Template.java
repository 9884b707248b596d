/*
 * Editable template: background settings, scale, thumbnail, id and the lists of text and sticker
 * elements.
 */
package com.velnoza.logomaker.bean.entity;

import android.graphics.Color;

import java.util.List;

public class Template {
    public String templatePath;
    public String background;
    //背景类别
    public String backgroundGroup;
    //模板纯背景时的色值
    public int backgroundColor = Color.WHITE;
    /**
     * Defaults to 106 until a value is assigned.
     */
    public int backgroundType = 106;
    //标识背景纯色是否锁定
    public boolean backgroundLock = false;
    public float editScale;
    public String allItemsPath;
    //模板缩略图
    public String thumbnail;
    //模板id
    public int templateId;
    public boolean isNewTemplate;
    //模板元素集合
    public List<TextElement> textElements;
    public List<StickerElement> stickerElements;
    public boolean free;

}
