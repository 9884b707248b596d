/*
 * Holds an element's rotation before and after a change, with its index and a mode, so either
 * angle can be reapplied.
 */
package com.velnoza.logomaker.operate;

/**
 * 旋转
 *
 */
public class RotateOperate extends BaseOperate {
    public float rotate;
    public float oldRotate;
    public int index;
    public int mode;

    public RotateOperate(int index, int mode, float oldRotate, float rotate) {
        this.index = index;
        this.mode = mode;
        this.oldRotate = oldRotate;
        this.rotate = rotate;
        this.operateType = 5;
    }
}
