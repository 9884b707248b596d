/*
 * Center point and size of a logo element, held as doubles.
 */
package com.velnoza.logomaker.bean.entity;

public class LogoConstraints {

    public double centerX;
    public double centerY;
    public double width;
    public double height;
}
