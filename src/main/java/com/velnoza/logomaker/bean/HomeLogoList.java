/*
 * A named list of template names, with a showLine count.
 */
package com.velnoza.logomaker.bean;

import java.util.List;

public class HomeLogoList {

    public String name;
    public int showLine;
    public List<String> templates;
}
