/*
 * Crop result that pairs a transform matrix with the cropped rectangle and an aspect id.
 */
package com.velnoza.logomaker.bean;

import android.graphics.Matrix;
import android.graphics.RectF;

public class CropOperate {
    public RectF croppedRect;
    /**
     * Starts as an identity matrix; the constructors copy values into it, so later changes to the
     * caller's matrix do not leak in.
     */
    public Matrix matrix = new Matrix();
    public int aspectId;

    public CropOperate(Matrix matrix, RectF croppedRect) {
        if (matrix != null) {
            this.matrix.set(matrix);
        }
        // croppedRect is kept by reference, unlike the matrix; this constructor leaves aspectId at
        // 0.
        this.croppedRect = croppedRect;
    }

    public CropOperate(Matrix matrix, RectF croppedRect,int aspectId) {
        if (matrix != null) {
            this.matrix.set(matrix);
        }
        this.croppedRect = croppedRect;
        this.aspectId = aspectId;
    }
}
