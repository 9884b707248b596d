package com.velnoza.logomaker.bean;

/**
 * Define the gradient direction of paint
 */

public class Orientation {
    /**
     * Gradient directions; BL_TR is bottom-left to top-right, TL_BR is top-left to bottom-right.
     */
    public static final int TOP_BOTTOM = 0;
    public static final int LEFT_RIGHT = 1;
    public static final int BL_TR = 2;
    public static final int TL_BR = 3;
}
