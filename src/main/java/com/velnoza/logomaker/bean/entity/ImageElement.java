/*
 * Element variant that adds an image name to the shared fields.
 */
package com.velnoza.logomaker.bean.entity;

public class ImageElement extends BaseElement {
    public String imageName;
}
