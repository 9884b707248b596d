/*
 * Inflates a bottom sheet of save options into a given RelativeLayout and slides it up and down
 * with translationY animations. Clicks on the three save buttons disable all three and forward to
 * SavePanelListener, while the cancel icon notifies the listener and slides the panel away. show
 * re-enables the buttons, so a save choice can be made only once per showing. The object is
 * registered on the default EventBus in the constructor.
 */
package com.velnoza.logomaker.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.event.VipStateChangeEvent;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.ScreenUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SavePanel implements View.OnClickListener{
    /** ------------------ 字段定义区域 start------------------ */
    public interface SavePanelListener{
        void onRoundClick();
        void onCircleClick();
        void onTransparentClick();
        void onCloseClick();
    }
    private RelativeLayout panelView;
    /**
     * Set by show and hide when their animation starts, not when it ends.
     */
    public boolean shown = false;
    private Context context;
    private View roundButton,circleButton,transparentButton;
    private SavePanelListener listener;

    /** ------------------ 字段定义区域 end ------------------ */

    /** ------------------ 构造方法区域 start------------------ */
    public SavePanel(RelativeLayout parent, SavePanelListener listener,Context context) {
        // EventBus refuses to register a class with no @Subscribe method; onReloadUi supplies one.
        EventBus.getDefault().register(this);
        this.context = context;
        this.listener = listener;
        // Inflated with no root, so the view has no layout params until parent.addView gives it
        // the RelativeLayout defaults that the cast below relies on.
        panelView = (RelativeLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.panel_save_done,null,false);
        parent.addView(panelView);
        // Follows the panel's window attachment so the bus does not keep it once its screen is gone.
        panelView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The check avoids a second register call, which EventBus rejects, because the
                // constructor has already registered before the first attachment.
                if (!EventBus.getDefault().isRegistered(SavePanel.this)) {
                    EventBus.getDefault().register(SavePanel.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(SavePanel.this);
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The 225 dp height matches the 225 dp slide distance in show and hide, so hide moves the
        // panel fully below its resting position.
        layoutParams.height = DisplayUtil.dipToPx(225);
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);
        // Giving the panel itself a click listener makes its background consume taps, which match
        // no switch case, instead of letting them reach views beneath it.
        panelView.setOnClickListener(this);
        initView();
    }

    private void initView() {
        roundButton = panelView.findViewById(R.id.bt_round);
        circleButton = panelView.findViewById(R.id.bt_circle);
        transparentButton = panelView.findViewById(R.id.bt_transparent);
        roundButton.setOnClickListener(this);
        circleButton.setOnClickListener(this);
        transparentButton.setOnClickListener(this);
        panelView.findViewById(R.id.iv_cancel).setOnClickListener(this);
    }

    /** ------------------ 构造方法区域 end ------------------ */

    /**
     * 设置各按钮是否可用
     */
    public void setButtonsEnabled(boolean enabled){
        if(roundButton != null){
            roundButton.setEnabled(enabled);
        }
        if(circleButton != null){
            circleButton.setEnabled(enabled);
        }
        if(transparentButton != null){
            transparentButton.setEnabled(enabled);
        }
    }

    /** ------------------ 操作区域 start ------------------ */
    public void show(){
        setButtonsEnabled(true);
        // Slides up from 225 dp below the resting place to 0 over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, new float[]{ScreenUtil.dpToPx(225),ScreenUtil.dpToPx(0)});
        animator.setDuration(500);
        animator.start();
        shown = true;
    }

    /**
     * Always returns true and does not check shown, so repeated calls replay the slide-down from
     * 0.
     */
    public boolean hide(){
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, new float[]{ScreenUtil.dpToPx(0),ScreenUtil.dpToPx(225)});
        animator.setDuration(500);
        animator.start();
        shown = false;
        return true;
    }

    /** ------------------ 操作区域 end ------------------ */

    /** ------------------ 事件处理区域 start ------------------ */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_circle:
                // Disabling before notifying ignores further taps on any save option until show
                // enables them again.
                setButtonsEnabled(false);
                if(listener != null){
                    listener.onCircleClick();
                }
                break;
            case R.id.bt_round:
                setButtonsEnabled(false);
                if(listener != null){
                    listener.onRoundClick();
                }
                break;
            case R.id.bt_transparent:
                setButtonsEnabled(false);
                if(listener != null){
                    listener.onTransparentClick();
                }
                break;
            // The cancel icon leaves the buttons enabled and hides the panel after the listener
            // has run.
            case R.id.iv_cancel:
                if(listener != null){
                    listener.onCloseClick();
                }
                hide();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event){
    }

    /** ------------------ 事件处理区域 end ------------------ */
}
