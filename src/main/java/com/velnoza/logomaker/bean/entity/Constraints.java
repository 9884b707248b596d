/*
 * Constraint units for each edge, center and size, plus x, y, w and h that start at -100000.
 */
package com.velnoza.logomaker.bean.entity;

public class Constraints {
    public ConstraintsUnit top, left, right, bottom, centerX, centerY, width, height;

    public int x = -100000;
    public int y = -100000;
    public int w = -100000;
    public int h = -100000;
}
