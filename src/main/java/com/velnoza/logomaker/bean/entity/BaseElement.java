/*
 * Fields shared by template elements; level starts at -1 until it is assigned.
 */
package com.velnoza.logomaker.bean.entity;

public class BaseElement {

    public Constraints constraints;
    public String eraserPath;
    public String imagePath;
    public String resultPath;
    public int index;
    public int level = -1;
    public String maskImageName;
}
