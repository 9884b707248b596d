/*
 * Records one sub-eraser step under operate type 33, either as an eraser path or as the touch
 * point lists before and after the step, with the given mode stored alongside.
 */
package com.velnoza.logomaker.operate;

import com.velnoza.logomaker.bean.TouchPoint;

import java.util.ArrayList;
import java.util.List;

public class SubEraserOperate extends BaseOperate {
    public int index;
    public int mode;
    public List<List<TouchPoint>> lastPointFullList;
    public List<List<TouchPoint>> pointFullList;
    public String eraserPath;

    public SubEraserOperate(int index, int mode, String eraserPath) {
        this.index = index;
        this.mode = mode;
        this.eraserPath = eraserPath;
        operateType = 33;
    }

    /**
     * Each outer list is copied into a new ArrayList, so later adds or removes on the caller's
     * lists leave this record unchanged, though the inner point lists are shared; null becomes an
     * empty list.
     */
    public SubEraserOperate(int index, int mode, List<List<TouchPoint>> lastPointFullList, List<List<TouchPoint>> pointFullList) {
        this.index = index;
        this.mode = mode;
        this.lastPointFullList = new ArrayList<>();
        if (lastPointFullList != null) {
            this.lastPointFullList.addAll(lastPointFullList);
        }
        this.pointFullList = new ArrayList<>();
        if (pointFullList != null) {
            this.pointFullList.addAll(pointFullList);
        }
        operateType = 33;
    }
}
