package com.velnoza.logomaker.edit;

import android.graphics.Matrix;

/**
 * Maps points from the editor's container to the canvas inside it: the inverse of the canvas'
 * zoom and pan, held in matrix (identity while the canvas is shown at its own size).
 */
public class CanvasTransform {
    public static CanvasTransform instance = new CanvasTransform();

    public final Matrix matrix = new Matrix();

    /**
     * Maps the x, y pairs of the array in place.
     */
    public void mapPoints(float[] points) {
        matrix.mapPoints(points);
    }
}
