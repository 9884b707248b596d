/*
 * Background entry data with a one-way field copy into another instance.
 */
package com.velnoza.logomaker.bean;

import com.velnoza.logomaker.bean.entity.BgConfig;

public class BackgroundBean {
    public String group;
    public String name;
    public boolean free;
    public BgConfig config;

    /**
     * Copies this into other, not the reverse; config is shared by reference, not cloned.
     */
    public void copy(BackgroundBean other) {
        other.group = this.group;
        other.name = this.name;
        other.free = this.free;
        other.config = this.config;
    }
}
