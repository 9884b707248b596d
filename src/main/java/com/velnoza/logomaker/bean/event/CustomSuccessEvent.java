/*
 * Event holding a single public int position given at construction.
 */
package com.velnoza.logomaker.bean.event;

/**
 * @Description: 自定义模板保存成功
 */
public class CustomSuccessEvent {

   public int pos ;
    public CustomSuccessEvent(int pos) {
        this.pos = pos ;
    }
}
