/*
 * Holds one alignment change as the element index with the alignment strings before and after, so
 * either value can be reapplied.
 */
package com.velnoza.logomaker.operate;

/**
 * 文字对齐
 *
 */
public class AlignmentOperate extends BaseOperate {
    public int index;
    public String oldAlignment;
    public String textAlignment;

    public AlignmentOperate(int index, String oldAlignment, String textAlignment) {
        this.index = index;
        this.oldAlignment = oldAlignment;
        this.textAlignment = textAlignment;
        this.operateType = 10;
    }
}
