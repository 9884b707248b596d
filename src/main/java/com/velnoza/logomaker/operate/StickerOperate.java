/*
 * Records a sticker change for undo and redo as before and after element snapshots plus before and
 * after position beans, tagged with operate type 21.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;

public class StickerOperate extends BaseOperate {
    public StickerElement oldElement;
    public OperatePositionBean oldPositionBean;
    public StickerElement element;
    public OperatePositionBean operatePositionBean;

    public StickerOperate(StickerElement oldElement, StickerElement element, OperatePositionBean oldPositionBean, OperatePositionBean operatePositionBean) {
        this.oldPositionBean = oldPositionBean;
        this.operatePositionBean = operatePositionBean;
        // Each non-null element is copied into a new StickerElement, with index and level assigned
        // separately after copy(); a null argument leaves that snapshot null.
        if (oldElement != null) {
            this.oldElement = new StickerElement();
            oldElement.copy(this.oldElement);
            this.oldElement.index = oldElement.index;
            this.oldElement.level = oldElement.level;
        }
        if (element != null) {
            this.element = new StickerElement();
            element.copy(this.element);
            this.element.index = element.index;
            this.element.level = element.level;
        }
        operateType = 21;
    }
}
