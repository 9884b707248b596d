/*
 * Captures where a sticker view sits on screen (x, y, rotation, width, height) together with the
 * index of the element it shows. An undo/redo entry can then put the view back in place.
 */
package com.velnoza.logomaker.operate.bean;

import com.velnoza.logomaker.view.FitBitmapView;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StrokeTextView;

public class OperatePositionBean {
    public int index;
    public float x;
    public float y;
    public float rotation;
    public int width;
    public int height;

    public OperatePositionBean(StickerView stickerView) {
        // The index comes from whichever of the three content types the view holds. If the content
        // matches none of them, index stays at its default of 0.
        if (stickerView.getContentView() instanceof StickerImageView) {
            index = ((StickerImageView) stickerView.getContentView()).sticker.index;
        } else if (stickerView.getContentView() instanceof StrokeTextView) {
            index = ((StrokeTextView) stickerView.getContentView()).getTextElement().index;
        } else if (stickerView.getContentView() instanceof FitBitmapView) {
            index = ((FitBitmapView) stickerView.getContentView()).mediaElement.index;
        }
        this.x = stickerView.getX();
        this.y = stickerView.getY();
        this.rotation = stickerView.getRotation();
        this.width = stickerView.getWidth();
        this.height = stickerView.getHeight();
    }

    /**
     * Builds a snapshot from explicit values instead of a live view, for example when restoring or
     * building a position without one.
     */
    public OperatePositionBean(int index, float x, float y, float rotation, int width, int height) {
        this.index = index;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.width = width;
        this.height = height;
    }
}
