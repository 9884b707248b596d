/*
 * Raw settings of one template element: resource type, text limits, font, spacing, color strings,
 * stroke, shadow, opacity, rotation, curve and constraints.
 */
package com.velnoza.logomaker.bean.entity;

public class LogoTemplateElement {

    public String resourceType;
    public String materialGroup;
    public String imageName;
    public int textMinLength;
    public int textMaxLength;
    public String textContentType;
    public String fontName;
    public String placeHolder;
    public float lineSpacing;
    public String textAlignment;
    public int textSize;
    public float wordSpacing;
    /**
     * Colors stay as strings here, whereas TextElement holds them as ints.
     */
    public String colorStr;
    public String strokeColorStr;
    public float strokeWidth;
    public String maskImageName;
    public float elementOpacity;
    public float rotateAngle;
    public float curveRadian;
    public LogoConstraints constraints;
    public String elementId;
    public float textShadow;
    public String textShadowColor;
    public String imageGroup;

}
