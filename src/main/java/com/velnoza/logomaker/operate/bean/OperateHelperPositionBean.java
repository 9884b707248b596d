/*
 * Captures the position, rotation and size of a helper view at one moment, for use in an undo/redo
 * entry.
 */
package com.velnoza.logomaker.operate.bean;

import com.velnoza.logomaker.view.StickerHelperView;

public class OperateHelperPositionBean {
    public float x;
    public float y;
    public float rotation;
    public int width;
    public int height;

    /**
     * The values are read once, here; moving or resizing the view later does not change this
     * snapshot.
     */
    public OperateHelperPositionBean(StickerHelperView helperView) {
        this.x = helperView.getX();
        this.y = helperView.getY();
        this.rotation = helperView.getRotation();
        this.width = helperView.getWidth();
        this.height = helperView.getHeight();
    }
}
