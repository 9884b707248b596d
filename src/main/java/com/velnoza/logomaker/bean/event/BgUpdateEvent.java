package com.velnoza.logomaker.bean.event;

/**
 * 更新背景列表
 */
public class BgUpdateEvent {
}
