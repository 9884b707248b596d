package com.velnoza.logomaker.helper;

import com.velnoza.logomaker.util.ScreenUtil;

/**
 * What the editor's magnifier shows (see crop.MagnifierHelper for the crop screens' one): the
 * point of the container under the finger (anchor) is drawn at touchPoint of the magnifier, its
 * centre by default (50dp, 50dp in the 100dp square). No anchor until a finger is down.
 */
public class MagnifierState {
    public static MagnifierState instance = new MagnifierState();

    public float[] touchPoint = new float[2];
    public float[] anchor;

    public MagnifierState() {
        touchPoint[0] = ScreenUtil.dpToPx(50.0F);
        touchPoint[1] = ScreenUtil.dpToPx(50.0F);
    }
}
