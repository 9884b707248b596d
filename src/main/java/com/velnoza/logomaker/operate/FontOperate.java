/*
 * Keeps the font name of the element at index before and after a change, for undo and redo.
 */
package com.velnoza.logomaker.operate;

/**
 * 字体
 *
 */
public class FontOperate extends BaseOperate {
    public String fontName;
    public String lastFont;
    public int index;

    public FontOperate(int index, String lastFont, String fontName) {
        this.lastFont = lastFont;
        this.fontName = fontName;
        this.index = index;
        this.operateType = 8;
    }
}
