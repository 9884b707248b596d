/*
 * Records an edit to a media element as an undo/redo entry. It holds copies of the element before
 * and after the edit, along with the before and after position beans, so either state can be put
 * back.
 */
package com.velnoza.logomaker.operate.brandkit;

import com.velnoza.logomaker.bean.entity.MediaElement;
import com.velnoza.logomaker.operate.BaseOperate;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;

public class MediaOperate extends BaseOperate {
    public MediaElement oldElement;
    public MediaElement element;
    public OperatePositionBean oldPositionBean;
    public OperatePositionBean operatePositionBean;

    public MediaOperate(MediaElement oldElement, MediaElement element,
                             OperatePositionBean oldPositionBean,
                             OperatePositionBean operatePositionBean) {
        this.oldPositionBean = oldPositionBean;
        this.operatePositionBean = operatePositionBean;
        // A null argument leaves its field null, so an entry may have only a before state or only
        // an after state.
        if (oldElement != null) {
            this.oldElement = new MediaElement();
            // The copy runs from the argument into a new element, so later changes to the live
            // element do not change this entry.
            oldElement.copy(this.oldElement);
            this.oldElement.index = oldElement.index;
            this.oldElement.level = oldElement.level;
        }
        if (element != null) {
            this.element = new MediaElement();
            element.copy(this.element);
            this.element.index = element.index;
            this.element.level = element.level;
        }
        // Kind 30 tags this entry; the position beans are kept by reference.
        this.operateType = 30;
    }
}
