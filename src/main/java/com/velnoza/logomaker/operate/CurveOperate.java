/*
 * Stores the curve amount of the element at index before and after a change, for undo and redo.
 */
package com.velnoza.logomaker.operate;

/**
 * 弯曲
 *
 */
public class CurveOperate extends BaseOperate {
    public int oldCurve;
    public int curve;
    public int index;

    public CurveOperate(int index, int oldCurve, int curve) {
        this.index = index;
        this.oldCurve = oldCurve;
        this.curve = curve;
        this.operateType = 13;
    }
}
