package com.velnoza.logomaker.bean.event;

/**
 * 更新贴纸列表
 */
public class StickerUpdateEvent {
}
