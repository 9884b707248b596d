/*
 * Constant offset with a boxed percentage that, unlike constant, can be null.
 */
package com.velnoza.logomaker.bean.entity;

public class ConstraintsUnit {
    public int constant;
    public Double percentage;
}
