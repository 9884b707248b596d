package com.velnoza.logomaker.bean.event;

/**
 * 更新素材列表
 */
public class MaterailUpdateEvent {
}
