/*
 * Plain holder for one tag name string.
 */
package com.velnoza.logomaker.bean;

public class HomeTag {
    public String tagName;
}
