/*
 * Event carrying one public String goods name, set by its only constructor.
 */
package com.velnoza.logomaker.bean.event;

/**
 * @Description: Vip状态改变事件
 */
public class VipStateChangeEvent {
   public String goodName ;

    public VipStateChangeEvent(String goodName) {
        this.goodName = goodName ;
    }
}
