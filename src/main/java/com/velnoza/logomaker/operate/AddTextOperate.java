/*
 * Records a text addition as a fresh TextElement filled by copy from the given one, with index and
 * level set explicitly, plus its position bean; OperateHelper routes code 23 to setAddTextOperate.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;

/**
 * 添加文字
 *
 */
public class AddTextOperate extends BaseOperate {
    public TextElement element;
    public OperatePositionBean operatePositionBean;

    public AddTextOperate (TextElement element, OperatePositionBean operatePositionBean) {
        this.operatePositionBean = operatePositionBean;
        this.element = new TextElement();
        element.copy(this.element);
        this.element.index = element.index;
        this.element.level = element.level;
        this.operateType = 23;
    }
}
