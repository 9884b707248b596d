/*
 * Holds one media change: an index plus the old and new OperateMediaBean states, tagged with
 * operateType 32 so code reading the type can identify it.
 */
package com.velnoza.logomaker.operate.brandkit;

import com.velnoza.logomaker.operate.BaseOperate;
import com.velnoza.logomaker.operate.bean.OperateMediaBean;

public class SubMediaOperate extends BaseOperate {

    public int index;
    public OperateMediaBean oldStickerBean;
    public OperateMediaBean operateStickerBean;

    public SubMediaOperate(int index, OperateMediaBean oldStickerBean, OperateMediaBean operateBean) {
        this.index = index;
        this.oldStickerBean = oldStickerBean;
        this.operateStickerBean = operateBean;
        this.operateType = 32;
    }
}
