/*
 * Captures the aspect ratio and file path of a media element at the moment of construction.
 */
package com.velnoza.logomaker.operate.bean;

import com.velnoza.logomaker.bean.entity.MediaElement;

public class OperateMediaBean {
    public float aspect;
    public String mediaPath;

    public OperateMediaBean(MediaElement mediaElement) {
        this.aspect = mediaElement.aspect;
        this.mediaPath = mediaElement.mediaPath;
    }
}
