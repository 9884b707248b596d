/*
 * Media element whose copy transfers only its four own fields.
 */
package com.velnoza.logomaker.bean.entity;

public class MediaElement extends BaseElement {
    public String mediaPath;
    public float aspect = 1;
    public float roration;
    public float alpha = 1;

    /**
     * BaseElement fields of other, such as constraints and paths, stay as they were.
     */
    public void copy(MediaElement other) {
        other.mediaPath = this.mediaPath;
        other.aspect = this.aspect;
        other.roration = this.roration;
        other.alpha = this.alpha;
    }
}
