/*
 * Records a stroke color change of the element at index as old and new color ints, under operate
 * type 16.
 */
package com.velnoza.logomaker.operate;

public class StrokeColorOperate extends BaseOperate {
    public int index;
    public int oldColor;
    public int strokeColor;

    public StrokeColorOperate(int index, int oldColor, int strokeColor) {
        this.index = index;
        this.oldColor = oldColor;
        this.strokeColor = strokeColor;
        operateType = 16;
    }
}
