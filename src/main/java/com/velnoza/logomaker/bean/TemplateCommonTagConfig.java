/*
 * A tag name paired with an integer type.
 */
package com.velnoza.logomaker.bean;

public class TemplateCommonTagConfig {

    public String tagName;
    public int type;
}
