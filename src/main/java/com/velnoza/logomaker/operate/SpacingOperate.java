/*
 * Holds an element's character spacing before and after a change, with its index, for undo and
 * redo.
 */
package com.velnoza.logomaker.operate;

/**
 * 字符间距
 *
 */
public class SpacingOperate extends BaseOperate {
    public int index;
    public float spacing;
    public float oldSpacing;

    public SpacingOperate(int index, float oldSpacing, float spacing) {
        this.index = index;
        this.oldSpacing = oldSpacing;
        this.spacing = spacing;
        this.operateType = 11;
    }
}
