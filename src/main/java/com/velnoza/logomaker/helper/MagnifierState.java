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

    /**
     * Copies the finger's point (container coordinates); null clears it.
     */
    public void setAnchor(float[] point) {
        if (point == null) {
            anchor = null;
            return;
        }
        if (anchor == null) {
            anchor = new float[2];
        }
        anchor[0] = point[0];
        anchor[1] = point[1];
    }
}
