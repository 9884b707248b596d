package com.velnoza.logomaker.bean.event;

/**
 * @Description: 用户回复通知弹窗显示
 */
public class FeedbackTipEvent {
}
