/*
 * Holds an element's size before and after a change, with its index and a mode, for undo and redo.
 */
package com.velnoza.logomaker.operate;

/**
 * 大小
 *
 */
public class SizeOperate extends BaseOperate {
    public float size;
    public float oldSize;
    public int index;
    public int mode;

    public SizeOperate(int index, int mode, float oldSize, float size) {
        this.index = index;
        this.mode = mode;
        this.oldSize = oldSize;
        this.size = size;
        this.operateType = 4;
    }
}
