/*
 * Named list of common tag configs.
 */
package com.velnoza.logomaker.bean;

import java.util.List;

public class SearchTagConfig {

    public String name;
    public List<TemplateCommonTagConfig> tags;
}
