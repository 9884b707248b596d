/*
 * Runs normal RelativeLayout dispatch and, only when no child or own handler consumes the event,
 * hands it to the registered UnConsumeListener and returns that listener's answer; StickersLayout
 * installs such a listener to reuse events this layout leaves unhandled.
 */
package com.velnoza.logomaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 子view未消费的事件处理
 */
public class UnConsumeTouchLayout extends RelativeLayout {

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no listener the normal result, possibly false, is returned unchanged.
        boolean handled = super.dispatchTouchEvent(ev);
        if (!handled && unConsumeListener != null) {
            return unConsumeListener.onUnConsumed(ev);
        } else {
            return handled;
        }
    }

    private UnConsumeListener unConsumeListener;

    public UnConsumeListener getUnConsumeDispatchTouchEvent() {
        return unConsumeListener;
    }

    public void setUnConsumeDispatchTouchEvent(UnConsumeListener unConsumeListener) {
        this.unConsumeListener = unConsumeListener;
    }

    public UnConsumeTouchLayout(Context context) {
        super(context);
    }

    public UnConsumeTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Use a constructor taking a Context. super(null) passes a null Context to
     * RelativeLayout.
     */
    protected UnConsumeTouchLayout() {
        super(null);
    }

    /** 事件消费者 */
    public interface UnConsumeListener {
        /** 事件消费者--返回true，表示消费事件 */
        boolean onUnConsumed(MotionEvent event);
    }
}
