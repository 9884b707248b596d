package com.velnoza.logomaker.view.sticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.BackgroundBean;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.util.ScreenUtil;

/**
 * Eyedropper bar shown while the loupe (ColorCircleView) stands over the canvas: it shows the colour
 * under the loupe, and has cancel and done. It remembers what the target was when it opened, so done
 * can record one undo step from it. Types: 1 sticker, 2 text, 3 background, 4 shadow, 5 stroke.
 */
public class ColorPickerPanel implements View.OnClickListener {

    public interface OptionPanelListener {
        /** The bar closed (after done or cancel); type is the target it was opened for. */
        void onPanelClosed(int type);

        /** Done: apply the picked colour. */
        void onColorConfirmed2(int color);

        /** Cancel. */
        void onPanelDismissed();

        /** Done: record one step from the colour the target (type 3, 4 or 5) had. */
        void onColorApplied(int color, int type);

        /** Done: record one step from the image background the bar opened on. */
        void onBackgroundColorApplied(BackgroundBean bean);

        /** Done: record one step from the element (type 1 sticker, 2 text) as it was. */
        void onElementColorChanged(BaseElement element, int type);
    }

    public boolean isShow;

    private final RelativeLayout panelView;
    private final View colorPreview;
    private final TextView hexText;
    private final OptionPanelListener listener;
    private final int panelHeight;

    private int color = Color.BLACK;
    private int type;
    private int originalColor;
    private BackgroundBean originalBackground;
    private BaseElement originalElement;

    public ColorPickerPanel(Context context, RelativeLayout parent, OptionPanelListener listener) {
        this.listener = listener;
        panelHeight = (int) ScreenUtil.dpToPx(96);
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_color_picker, parent, false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, panelHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(panelView, lp);
        panelView.setVisibility(View.GONE);
        panelView.setOnClickListener(this);
        colorPreview = panelView.findViewById(R.id.color_preview);
        hexText = panelView.findViewById(R.id.tv_hex);
        panelView.findViewById(R.id.bt_cancel).setOnClickListener(this);
        panelView.findViewById(R.id.bt_done).setOnClickListener(this);
    }

    /** Shows the colour now under the loupe. */
    public void setColor(int color) {
        this.color = color;
        colorPreview.setBackgroundColor(color);
        hexText.setText(String.format("#%06X", 0xFFFFFF & color));
    }

    /** Opens for the background (type 3): bean is the image it has, or null for the plain colour. */
    public void showForBackground(int type, BackgroundBean bean, int color) {
        originalBackground = null;
        if (bean != null) {
            originalBackground = new BackgroundBean();
            bean.copy(originalBackground);
        }
        open(type, color, null);
    }

    /** Opens for a sticker (type 1) or a text (type 2); a copy of it is kept for the undo step. */
    public void showForElement(int type, BaseElement element) {
        BaseElement copy = null;
        int color = Color.BLACK;
        if (element instanceof TextElement) {
            TextElement text = new TextElement();
            ((TextElement) element).copy(text);
            copy = text;
            color = text.textColor;
        } else if (element instanceof StickerElement) {
            StickerElement sticker = new StickerElement();
            ((StickerElement) element).copy(sticker);
            copy = sticker;
            color = sticker.stickerColor;
        }
        originalBackground = null;
        open(type, color, copy);
    }

    /** Opens for a text's shadow (type 4) or stroke (type 5) colour. */
    public void showForColor(int type, int color) {
        originalBackground = null;
        open(type, color, null);
    }

    private void open(int type, int color, BaseElement element) {
        this.type = type;
        this.originalColor = color;
        this.originalElement = element;
        setColor(color);
        isShow = true;
        panelView.setVisibility(View.VISIBLE);
        panelView.bringToFront();
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, panelHeight, 0);
        animator.setDuration(300);
        animator.start();
    }

    private void close() {
        isShow = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, panelView.getTranslationY(), panelHeight);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isShow) {
                    panelView.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
        if (listener != null) {
            listener.onPanelClosed(type);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_done) {
            if (listener != null) {
                listener.onColorConfirmed2(color);
                if (type == 1 || type == 2) {
                    if (originalElement != null) {
                        listener.onElementColorChanged(originalElement, type);
                    }
                } else if (type == 3 && originalBackground != null) {
                    listener.onBackgroundColorApplied(originalBackground);
                } else {
                    listener.onColorApplied(originalColor, type);
                }
            }
            close();
        } else if (id == R.id.bt_cancel) {
            if (listener != null) {
                listener.onPanelDismissed();
            }
            close();
        }
    }
}
