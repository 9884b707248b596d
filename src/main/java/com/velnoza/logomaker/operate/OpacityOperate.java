/*
 * Holds the opacity of the element at index before and after a change, plus a mode, for undo and
 * redo.
 */
package com.velnoza.logomaker.operate;

/**
 * 透明度
 *
 */
public class OpacityOperate extends BaseOperate {
    public int opacity;
    public int oldOpacity;
    public int index;
    public int mode;

    public OpacityOperate(int index, int mode, int oldOpacity, int opacity) {
        this.index = index;
        this.mode = mode;
        this.oldOpacity = oldOpacity;
        this.opacity = opacity;
        this.operateType = 6;
    }
}
