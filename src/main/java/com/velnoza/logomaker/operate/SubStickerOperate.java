/*
 * Records a sticker swap at one index as an undo/redo entry, holding the sticker state from before
 * the swap and the state after it.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.operate.bean.OperateStickerBean;

public class SubStickerOperate extends BaseOperate {
    public int index;
    public OperateStickerBean oldStickerBean;
    public OperateStickerBean operateStickerBean;

    public SubStickerOperate(int index,
                             OperateStickerBean oldStickerBean,
                             OperateStickerBean operateStickerBean) {
        // The beans are kept by reference, not copied, so later changes to them also change this
        // entry.
        this.index = index;
        this.oldStickerBean = oldStickerBean;
        this.operateStickerBean = operateStickerBean;
        this.operateType = 2;
    }
}
