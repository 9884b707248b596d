/*
 * Event bundling a float size, an int rotation and an x, y position as public fields, all set by
 * one constructor.
 */
package com.velnoza.logomaker.bean.event;

/**
 * @Description: 改变Nudge栏状态
 */

public class NudgeChangeEvent {
    public float size;

    public int rotation;

    public float x;

    public float y;

    public NudgeChangeEvent(float size, int rotation, float x, float y) {
        this.size = size ;
        this.rotation = rotation ;
        this.x = x ;
        this.y = y ;
    }
}
