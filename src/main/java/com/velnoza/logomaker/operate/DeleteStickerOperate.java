/*
 * Records a sticker deletion with a snapshot of the deleted sticker, its position, the isFrame
 * flag and the element list, so the deletion can be reversed.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除贴图
 *
 */
public class DeleteStickerOperate extends BaseOperate {
    public boolean isFrame;
    public StickerElement element;
    public OperatePositionBean operatePositionBean;
    public List<BaseElement> elements;

    public DeleteStickerOperate(boolean isFrame, StickerElement element, OperatePositionBean operatePositionBean, List<BaseElement> elements) {
        this.isFrame = isFrame;
        this.operatePositionBean = operatePositionBean;
        // Shallow copy: later adds or removes on the caller's list leave this record alone, but
        // the element objects are shared.
        this.elements = new ArrayList<>(elements);
        this.element = new StickerElement();
        element.copy(this.element);
        this.element.index = element.index;
        this.element.level = element.level;
        this.operateType = 22;
    }
}
