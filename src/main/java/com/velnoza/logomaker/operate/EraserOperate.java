/*
 * Holds the element index, mode and the path strings before and after an erase, so either path can
 * be restored.
 */
package com.velnoza.logomaker.operate;

public class EraserOperate extends BaseOperate {
    public int index;
    public int mode;
    public String oldPath;
    public String eraserPath;

    public EraserOperate(int index, int mode, String oldPath, String eraserPath) {
        this.index = index;
        this.mode = mode;
        this.oldPath = oldPath;
        this.eraserPath = eraserPath;
        this.operateType = 34;
    }
}
