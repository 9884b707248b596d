package com.velnoza.logomaker.bean.event;

/**
 * 更新模板列表
 */
public class DerivativeUpdateEvent {
}
