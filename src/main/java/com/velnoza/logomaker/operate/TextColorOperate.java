/*
 * Records a text color change at one index as an undo/redo entry, holding the color state from
 * before the change and the state after it.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.operate.bean.OperateTextColorBean;

public class TextColorOperate extends BaseOperate {
    public int index;
    public OperateTextColorBean oldTextColorBean;
    public OperateTextColorBean textColorBean;

    public TextColorOperate(int index,
                            OperateTextColorBean oldTextColorBean,
                            OperateTextColorBean textColorBean) {
        this.index = index;
        this.oldTextColorBean = oldTextColorBean;
        this.textColorBean = textColorBean;
        // Kind 9 tags this entry; the beans above are kept by reference.
        this.operateType = 9;
    }
}
