/*
 * Builds StaticLayouts for drawing text and measures the width of their lines. A missing or
 * non-positive wrap width gives a layout that never wraps, so lines break only at explicit
 * newlines, and the measuring helpers then report the widest line or the last line.
 */
package com.velnoza.logomaker.util;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextLayoutUtil {

    public static StaticLayout createLayout(TextPaint textPaint, String text, Integer wrapWidth, float lineSpacingMultiplier, float lineSpacingExtra){
        StaticLayout layout;
        int wrap;
        // A null or zero wrapWidth becomes Integer.MAX_VALUE; for example, "AB\nCDEF" then has
        // exactly two lines whatever their width.
        if(wrapWidth != null && wrapWidth > 0){
            wrap = wrapWidth;
        }else{
            wrap = Integer.MAX_VALUE;
        }
        // Lines are left-aligned and the final false turns off extra top and bottom font padding.
        layout = new StaticLayout(text, textPaint, wrap, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
        return layout;
    }

    /**
     * Return the width of the longest line in the text.
     */
    public static float getMaxLineWidth(StaticLayout layout){
        // Scans every line and keeps the largest width; the widest line decides the layout's
        // visible width.
        float max = 0.0f;
        for (int i = 0, count = layout.getLineCount(); i < count; i++){
            if (layout.getLineWidth(i) > max){
                max = layout.getLineWidth(i);
            }
        }
        return max;
    }

    /**
     * 获取最后一行的宽度
     */
    public static float getLastLineWidth(StaticLayout layout){
        // Reads the line at index getLineCount() - 1.
        return layout.getLineWidth(layout.getLineCount()-1);
    }

    public static StaticLayout createStaticLayout(TextPaint textPaint, String text, Integer wrapWidth, float lineSpacingExtra, float lineSpacingMultiplier) {
        return createLayout(textPaint, text, wrapWidth, lineSpacingExtra, lineSpacingMultiplier);
    }

    public static float getLayoutWidth(StaticLayout layout) {
        return getMaxLineWidth(layout);
    }

    public static float measureLayoutWidth(StaticLayout layout) {
        return getMaxLineWidth(layout);
    }

    /**
     * Reports the width of the last line, through getLastLineWidth.
     */
    public static float getArcLineWidth(StaticLayout layout) {
        return getLastLineWidth(layout);
    }
}
