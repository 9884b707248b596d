/*
 * Records the deletion of a media element as an undo/redo entry. It keeps a copy of the element,
 * its position, and a copy of the element list as given at construction.
 */
package com.velnoza.logomaker.operate.brandkit;

import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.MediaElement;
import com.velnoza.logomaker.operate.BaseOperate;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;

import java.util.ArrayList;
import java.util.List;

public class DeleteMediaOperate extends BaseOperate {
    public MediaElement element;
    public OperatePositionBean operatePositionBean;
    public List<BaseElement> elements;

    public DeleteMediaOperate(MediaElement element,
                              OperatePositionBean operatePositionBean,
                              List<BaseElement> elements) {
        this.operatePositionBean = operatePositionBean;
        // This is a new list, so adding to or removing from the caller's list later does not
        // change it. The element objects inside are still shared.
        this.elements = new ArrayList<>(elements);
        this.element = new MediaElement();
        // element must be non-null here; its index and level are then set on the copy explicitly.
        element.copy(this.element);
        this.element.index = element.index;
        this.element.level = element.level;
        this.operateType = 31;
    }
}
