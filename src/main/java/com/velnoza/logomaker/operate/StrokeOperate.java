/*
 * Records a stroke size change of the element at index as old and new float sizes, under operate
 * type 14.
 */
package com.velnoza.logomaker.operate;

public class StrokeOperate extends BaseOperate {
    public int index;
    public float oldStroke;
    public float strokeSize;

    public StrokeOperate(int index, float oldStroke, float strokeSize) {
        this.index = index;
        this.oldStroke = oldStroke;
        this.strokeSize = strokeSize;
        operateType = 14;
    }
}
