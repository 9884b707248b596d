package com.velnoza.logomaker.util;

/**
 * Crop and placement rectangles given as fractions of a whole.
 */
public class CropRatios {

    /**
     * Left, top, width and height as fractions. The callers read these four values under three
     * sets of names (left/top/width/height, x/y/w/h, and left/top/right/bottom with right and
     * bottom holding the width and height); the constructor sets every name.
     */
    public static class Bounds {
        public float left, top, width, height;
        public float x, y, w, h;
        public float right, bottom;

        public Bounds(float left, float top, float width, float height) {
            this.left = x = left;
            this.top = y = top;
            this.width = w = right = width;
            this.height = h = bottom = height;
        }

        @Override
        public String toString() {
            return "Bounds(" + left + ", " + top + ", " + width + ", " + height + ")";
        }
    }
}
