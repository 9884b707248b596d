/*
 * Records a text deletion with a copied TextElement, its position bean and the element list, built
 * by OperateHelper.doDeleteText.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除文字
 *
 */
public class DeleteTextOperate extends BaseOperate {
    public TextElement element;
    public OperatePositionBean operatePositionBean;
    public List<BaseElement> elements;

    public DeleteTextOperate(TextElement element, OperatePositionBean operatePositionBean, List<BaseElement> elements) {
        this.operatePositionBean = operatePositionBean;
        // The ArrayList copy detaches list order from the caller while sharing the element
        // objects; elements must not be null.
        this.elements = new ArrayList<>(elements);
        this.element = new TextElement();
        element.copy(this.element);
        this.element.index = element.index;
        this.element.level = element.level;
        this.operateType = 25;
    }
}
