/*
 * Keeps the shadow colour of the element at index before and after a change, for undo and redo.
 */
package com.velnoza.logomaker.operate;

/**
 * 阴影颜色
 *
 */
public class ShadowColorOperate extends BaseOperate {
    public int shadowColor;
    public int oldColor;
    public int index;

    public ShadowColorOperate(int index, int oldColor, int shadowColor) {
        this.index = index;
        this.oldColor = oldColor;
        this.shadowColor = shadowColor;
        this.operateType = 17;
    }
}
