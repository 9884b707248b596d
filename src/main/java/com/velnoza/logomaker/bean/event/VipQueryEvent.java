/*
 * Event carrying one public String goods name passed to its constructor.
 */
package com.velnoza.logomaker.bean.event;

/**
 * @Description: Vip查询事件
 */
public class VipQueryEvent {
   public String goodName ;

    public VipQueryEvent(String goodName) {
        this.goodName = goodName ;
    }
}
