/*
 * Pairs the background state before and after a change; undo and redo both pass it to
 * setBackgroundOperate, with redoState marking which one applies, and both beans are kept by
 * reference.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.operate.bean.OperateBackgroundBean;

/**
 * 背景
 *
 */
public class BackgroundOperate extends BaseOperate {
    public OperateBackgroundBean oldBackgroundBean;
    public OperateBackgroundBean backgroundBean;

    public BackgroundOperate(OperateBackgroundBean oldBackgroundBean, OperateBackgroundBean backgroundBean) {
        this.oldBackgroundBean = oldBackgroundBean;
        this.backgroundBean = backgroundBean;
        this.operateType = 18;
    }
}
