/*
 * Records a delete of several elements at once: the element list before and after, the deleted
 * elements and their position beans, each held as its own list copy.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;

import java.util.ArrayList;

public class MultiDeleteOperate extends BaseOperate {
    public ArrayList<BaseElement> oldElements;
    public ArrayList<BaseElement> newElements;
    public ArrayList<BaseElement> deleteElements;
    public ArrayList<OperatePositionBean> operatePositionBeans;

    public MultiDeleteOperate(ArrayList<BaseElement> oldElements, ArrayList<BaseElement> newElements, ArrayList<BaseElement> deleteElements, ArrayList<OperatePositionBean> operatePositionBeans) {
        // Copying all four lists lets doMultiDelete's caller reuse its lists; the elements inside
        // stay shared.
        this.oldElements = new ArrayList<>(oldElements);
        this.newElements = new ArrayList<>(newElements);
        this.deleteElements = new ArrayList<>(deleteElements);
        this.operatePositionBeans = new ArrayList<>(operatePositionBeans);
        this.operateType = 28;
    }
}
