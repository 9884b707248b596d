/*
 * Captures element order before and after a layer change as two list copies, so reordering the
 * caller's lists later cannot alter the stored orders.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.bean.entity.BaseElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 图层
 *
 */
public class LayerOperate extends BaseOperate {
    public List<BaseElement> oldElements;
    public List<BaseElement> elements;

    public LayerOperate(List<BaseElement> oldElements, List<BaseElement> elements) {
        this.oldElements = new ArrayList<>(oldElements);
        this.elements = new ArrayList<>(elements);
        this.operateType = 19;
    }
}
