/*
 * Holds an element's line spacing before and after a change, with its index, so either value can
 * be reapplied.
 */
package com.velnoza.logomaker.operate;

/**
 * 行距
 *
 */
public class LineSpacingOperate extends BaseOperate {
    public int index;
    public float spacing;
    public float oldSpacing;

    public LineSpacingOperate(int index, float oldSpacing, float spacing) {
        this.index = index;
        this.oldSpacing = oldSpacing;
        this.spacing = spacing;
        this.operateType = 12;
    }
}
