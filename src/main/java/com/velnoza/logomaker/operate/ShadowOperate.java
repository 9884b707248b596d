/*
 * Keeps the shadow size of the element at index before and after a change, for undo and redo.
 */
package com.velnoza.logomaker.operate;

/**
 * 阴影程度
 *
 */
public class ShadowOperate extends BaseOperate {
    public float shadowSize;
    public float oldShadow;
    public int index;

    public ShadowOperate(int index, float oldShadow, float shadowSize) {
        this.index = index;
        this.oldShadow = oldShadow;
        this.shadowSize = shadowSize;
        this.operateType = 15;
    }
}
