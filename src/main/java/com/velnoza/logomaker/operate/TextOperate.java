/*
 * Records a text element edit as an undo/redo entry. It keeps private copies of the text element
 * before and after the edit, along with the matching position beans, so either side can be
 * restored.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;

public class TextOperate extends BaseOperate {
    public TextElement oldElement;
    public TextElement element;
    public OperatePositionBean oldPositionBean;
    public OperatePositionBean operatePositionBean;

    public TextOperate(TextElement oldElement, TextElement element,
                             OperatePositionBean oldPositionBean,
                             OperatePositionBean operatePositionBean) {
        this.oldPositionBean = oldPositionBean;
        this.operatePositionBean = operatePositionBean;
        // A null side is skipped and its field stays null, so a caller can record an entry with
        // only a before or only an after state.
        if (oldElement != null) {
            this.oldElement = new TextElement();
            // copy is called on the source with the fresh element as its target. index and level
            // are then set explicitly so the snapshot matches the source in both.
            oldElement.copy(this.oldElement);
            this.oldElement.index = oldElement.index;
            this.oldElement.level = oldElement.level;
        }
        if (element != null) {
            this.element = new TextElement();
            element.copy(this.element);
            this.element.index = element.index;
            this.element.level = element.level;
        }
        this.operateType = 24;
    }
}
