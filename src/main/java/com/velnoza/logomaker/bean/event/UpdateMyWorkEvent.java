/*
 * Event with a public int position that stays zero when the no-argument constructor is used.
 */
package com.velnoza.logomaker.bean.event;

/**
 * @Description: 更新用户作品
 */
public class UpdateMyWorkEvent {
   public int pos ;

    public UpdateMyWorkEvent() {
    }
    public UpdateMyWorkEvent(int pos) {
       this.pos = pos ;
    }
}
