/*
 * Records the adding of a media element as an undo/redo entry. It keeps a private copy of the
 * element and the position it was placed at.
 */
package com.velnoza.logomaker.operate.brandkit;

import com.velnoza.logomaker.bean.entity.MediaElement;
import com.velnoza.logomaker.operate.BaseOperate;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;

public class AddMediaOperate extends BaseOperate {
    public MediaElement element;
    public OperatePositionBean operatePositionBean;

    public AddMediaOperate(MediaElement element, OperatePositionBean operatePositionBean) {
        this.operatePositionBean = operatePositionBean;
        this.element = new MediaElement();
        // element must be non-null, since copy is called on it directly. index and level are
        // copied separately so the snapshot matches the source.
        element.copy(this.element);
        this.element.index = element.index;
        this.element.level = element.level;
        this.operateType = 29;
    }
}
