/*
 * Records a duplicate of several elements: the element lists before and after, the added elements
 * and their position beans, as the data OperateHelper hands to setMultiDuplicateOperate on undo
 * and redo.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;

import java.util.ArrayList;

public class MultiDuplicateOperate extends BaseOperate {
    public ArrayList<BaseElement> oldElements;
    public ArrayList<BaseElement> newElements;
    public ArrayList<BaseElement> addElements;
    public ArrayList<OperatePositionBean> operatePositionBeans;

    public MultiDuplicateOperate(ArrayList<BaseElement> oldElements, ArrayList<BaseElement> newElements, ArrayList<BaseElement> addElements, ArrayList<OperatePositionBean> operatePositionBeans) {
        // Each list is copied shallowly, so it keeps its contents even if the caller clears or
        // refills its own list.
        this.oldElements = new ArrayList<>(oldElements);
        this.newElements = new ArrayList<>(newElements);
        this.addElements = new ArrayList<>(addElements);
        this.operatePositionBeans = new ArrayList<>(operatePositionBeans);
        this.operateType = 27;
    }
}
