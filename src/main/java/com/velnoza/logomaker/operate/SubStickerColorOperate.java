/*
 * Records a sticker color change at one index as an undo/redo entry, holding the color state from
 * before the change and the state after it.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.operate.bean.OperateStickerColorBean;

public class SubStickerColorOperate extends BaseOperate {
    public int index;
    public OperateStickerColorBean oldStickerColorBean;
    public OperateStickerColorBean stickerColorBean;

    public SubStickerColorOperate(int index, OperateStickerColorBean oldStickerColorBean, OperateStickerColorBean stickerColorBean) {
        this.index = index;
        this.oldStickerColorBean = oldStickerColorBean;
        this.stickerColorBean = stickerColorBean;
        // Tags the entry with kind 3, so whatever replays it can tell it apart from other entries.
        this.operateType = 3;
    }
}
