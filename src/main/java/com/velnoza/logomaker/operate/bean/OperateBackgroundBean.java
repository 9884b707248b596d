/*
 * Holds one snapshot of background settings (type, color, lock flag and the name and group of the
 * background) to store in an undo/redo entry.
 */
package com.velnoza.logomaker.operate.bean;

public class OperateBackgroundBean {
    public int type;
    public int color;
    public boolean lock;
    public String backgroundName;
    public String backgroundGroup;

    /**
     * Every value is taken as passed; nothing is checked.
     */
    public OperateBackgroundBean(int type, int color, boolean lock, String backgroundName,
                                 String backgroundGroup) {
        this.type = type;
        this.color = color;
        this.lock = lock;
        this.backgroundName = backgroundName;
        this.backgroundGroup = backgroundGroup;
    }
}
