/*
 * Records a move of one element: the new position flattened into fields and the old one kept as a
 * bean.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.operate.bean.OperatePositionBean;

/**
 * 位置
 *
 */
public class PositionOperate extends BaseOperate {
    public int index;
    public int mode;
    public float x;
    public float y;
    public float rotation;
    public int width;
    public int height;
    public OperatePositionBean oldPositionBean;

    public PositionOperate(int index, int mode, OperatePositionBean oldPositionBean, OperatePositionBean positionBean) {
        // With a null positionBean, the new x, y, rotation, width and height keep their defaults
        // of zero.
        if (positionBean != null) {
            this.x = positionBean.x;
            this.y = positionBean.y;
            this.rotation = positionBean.rotation;
            this.width = positionBean.width;
            this.height = positionBean.height;
        }
        this.index = index;
        this.mode = mode;
        this.oldPositionBean = oldPositionBean;
        this.operateType = 1;
    }
}
