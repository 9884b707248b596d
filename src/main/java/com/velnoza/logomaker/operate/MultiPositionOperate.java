/*
 * Records a move of a multi-selection: two OperateHelperPositionBean states before and after,
 * lists of per-element OperatePositionBean before and after, and an index.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.operate.bean.OperateHelperPositionBean;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;

import java.util.ArrayList;

/**
 * 多选位置操作记录
 *
 */
public class MultiPositionOperate extends BaseOperate {
    public int index;
    public OperateHelperPositionBean oldPositionBean;
    public OperateHelperPositionBean positionBean;
    public ArrayList<OperatePositionBean> oldPositionBeans;
    public ArrayList<OperatePositionBean> operatePositionBeans;

    public MultiPositionOperate(int index, OperateHelperPositionBean oldPositionBean, OperateHelperPositionBean positionBean, ArrayList<OperatePositionBean> oldPositionBeans, ArrayList<OperatePositionBean> operatePositionBeans) {
        this.index = index;
        this.oldPositionBean = oldPositionBean;
        this.positionBean = positionBean;
        // Only the lists are copied; the two helper beans are kept by reference. Both lists must
        // be non-null, since the ArrayList copy constructor throws on null and doMultiPosition
        // checks only the beans.
        this.oldPositionBeans = new ArrayList<>(oldPositionBeans);
        this.operatePositionBeans = new ArrayList<>(operatePositionBeans);
        this.operateType = 26;
    }
}
