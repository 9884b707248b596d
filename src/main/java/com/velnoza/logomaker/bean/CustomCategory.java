/*
 * Category title with image names for its default and selected states.
 */
package com.velnoza.logomaker.bean;

public class CustomCategory {

    public String title;
    public String defaultImage;
    public String selectImage;
}
