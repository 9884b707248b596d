/*
 * Holds a shared magnifier position: a default centre 50 dp from the left and top edges, converted
 * to pixels, and the live centre that setCenterPoint fills.
 */
package com.velnoza.logomaker.crop;

import android.util.Log;

import com.velnoza.logomaker.util.ScreenUtil;

public class MagnifierHelper {
    public static MagnifierHelper instance = new MagnifierHelper();
    public float[] centerPoint = new float[2];//实时的中心点坐标
    public float[] defaultCenterPoint = new float[2];//默认放大镜位于左上角

    public MagnifierHelper() {
        defaultCenterPoint[0] = ScreenUtil.dpToPx(50.0F);
        defaultCenterPoint[1] = ScreenUtil.dpToPx(50.0F);
    }

    /**
     * Copies the values, so later changes to the caller's array do not move the centre; the array
     * needs at least two elements.
     */
    public void setCenterPoint(float[] centerF) {
        this.centerPoint[0] = centerF[0];
        this.centerPoint[1] = centerF[1];
        Log.d("MagnifierHelper", "setCenterF: 中心点 ("+ centerF[0] + ","+centerF[1]+")");
    }
}
