/*
 * Material entry: group, name, free flag and its download config.
 */
package com.velnoza.logomaker.bean;

import com.velnoza.logomaker.bean.entity.MaterailConfig;

public class Materail {
    public String group;
    public String name;
    public boolean free;
    public MaterailConfig config;
}
