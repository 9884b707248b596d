/*
 * Records a sticker addition for undo and redo, holding its own StickerElement snapshot, the
 * position bean and the isFrame flag; OperateHelper.doAddSticker builds it, and undo and redo
 * route its type code to setAddStickerOperate.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;

/**
 * 添加贴纸
 *
 */
public class AddStickerOperate extends BaseOperate {
    public StickerElement element;
    public OperatePositionBean operatePositionBean;
    public boolean isFrame;

    public AddStickerOperate(StickerElement element, OperatePositionBean operatePositionBean, boolean isFrame) {
        this.isFrame = isFrame;
        this.operatePositionBean = operatePositionBean;
        this.element = new StickerElement();
        element.copy(this.element);
        this.element.index = element.index;
        this.element.level = element.level;
        this.operateType = 20;
    }
}
