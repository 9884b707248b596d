package com.velnoza.logomaker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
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

/**
 * Custom colour panel: an HSV wheel (NewColorPickerView) that previews every change live, with a hex
 * button (keypad dialog), an eyedropper button, cancel and done. It remembers what the target looked
 * like when it opened (a background image, a colour, or a copy of the element), so cancel can put that
 * back and done can record one undo step from it.
 * Types: 1 sticker, 2 text, 3 background, 4 shadow, 5 stroke.
 */
public class ColorSelectPanel implements View.OnClickListener {

    public interface ColorPanelListener {
        /** The wheel moved: apply the colour to the target now. */
        void onColorPreview(int color);

        void onColorConfirmed(int color);

        void onCancelled();

        /** Cancel: put back the colour the target (type 3, 4 or 5) had. */
        void onColorRestoredAt(int color, int type);

        /** Cancel: put back the image background the panel opened on. */
        void onBackgroundRestored(BackgroundBean bean);

        /** Cancel: put back the element (type 1 sticker, 2 text) as it was. */
        void onElementRestored(BaseElement element, int type);

        /** Done: record one step from the colour the target had. */
        void onApplyColor(int color, int type);

        /** Done: record one step from the image background the panel opened on. */
        void onBackgroundApply(BackgroundBean bean);

        /** Done: record one step from the element as it was. */
        void onElementApply(BaseElement element, int type);

        /** The eyedropper button. */
        void onDyeRequested();

        /** The hex button, with the current colour as six hex digits. */
        void onHexChanged(String hex);
    }

    public boolean isShow;

    private final RelativeLayout panelView;
    private final NewColorPickerView colorPickerView;
    private final View colorPreview;
    private final TextView hexText;
    private final ColorPanelListener listener;
    private final int panelHeight;

    private int type;
    private int originalColor;
    private BackgroundBean originalBackground;
    private BaseElement originalElement;

    public ColorSelectPanel(RelativeLayout parent, int height, ColorPanelListener listener) {
        this.listener = listener;
        this.panelHeight = height;
        panelView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.panel_color_select, parent, false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(panelView, lp);
        panelView.setVisibility(View.GONE);
        // the panel swallows taps so they don't reach the canvas below
        panelView.setOnClickListener(this);

        colorPickerView = panelView.findViewById(R.id.color_picker);
        colorPreview = panelView.findViewById(R.id.color_preview);
        hexText = panelView.findViewById(R.id.tv_hex);
        panelView.findViewById(R.id.bt_cancel).setOnClickListener(this);
        panelView.findViewById(R.id.bt_done).setOnClickListener(this);
        panelView.findViewById(R.id.bt_dye).setOnClickListener(this);
        hexText.setOnClickListener(this);

        colorPickerView.setOnColorChangedListener(new NewColorPickerView.ColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsv) {
                int color = Color.HSVToColor(hsv);
                showColorValue(color);
                if (ColorSelectPanel.this.listener != null) {
                    ColorSelectPanel.this.listener.onColorPreview(color);
                }
            }
        });
    }

    /** Sets the wheel without applying the colour. */
    public void setColor2(int color) {
        colorPickerView.setColor(color);
        showColorValue(color);
    }

    /** Sets the wheel and applies the colour, as a move of the wheel does. */
    public void setColorAndNotify(int color) {
        colorPickerView.setColorNotify(color, true);
    }

    public void setPanelVisibility(int visibility) {
        panelView.setVisibility(visibility);
    }

    public void setPickerTouchCallback(NewColorPickerView.TouchCallback callback) {
        colorPickerView.setTouchCallback(callback);
    }

    /** Opens for the background (type 3): bean is the image it has, or null for the plain colour. */
    public void showBackground(int type, BackgroundBean bean, int color) {
        originalBackground = null;
        if (bean != null) {
            originalBackground = new BackgroundBean();
            bean.copy(originalBackground);
        }
        open(type, color, null);
    }

    /** Opens for a sticker (type 1) or a text (type 2); a copy of it is kept for cancel and undo. */
    public void showElement(int type, BaseElement element) {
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
    public void showColor(int type, int color) {
        originalBackground = null;
        open(type, color, null);
    }

    private void open(int type, int color, BaseElement element) {
        this.type = type;
        this.originalColor = color;
        this.originalElement = element;
        isShow = true;
        panelView.setVisibility(View.VISIBLE);
        panelView.bringToFront();
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, panelHeight, 0);
        animator.setDuration(300);
        animator.start();
    }

    /** Slides the panel away; nothing is applied or put back. */
    public void slideOut() {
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
    }

    private void showColorValue(int color) {
        colorPreview.setBackgroundColor(color);
        hexText.setText("#" + toHex(color));
    }

    private static String toHex(int color) {
        return String.format("%06X", 0xFFFFFF & color);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_done) {
            int color = colorPickerView.getColor();
            if (listener != null) {
                listener.onColorConfirmed(color);
                if (type == 1 || type == 2) {
                    if (originalElement != null) {
                        listener.onElementApply(originalElement, type);
                    }
                } else if (type == 3 && originalBackground != null) {
                    listener.onBackgroundApply(originalBackground);
                } else {
                    listener.onApplyColor(originalColor, type);
                }
            }
            slideOut();
        } else if (id == R.id.bt_cancel) {
            if (listener != null) {
                if (type == 1 || type == 2) {
                    if (originalElement != null) {
                        listener.onElementRestored(originalElement, type);
                    }
                } else if (type == 3 && originalBackground != null) {
                    listener.onBackgroundRestored(originalBackground);
                } else {
                    listener.onColorRestoredAt(originalColor, type);
                }
                listener.onCancelled();
            }
            slideOut();
        } else if (id == R.id.bt_dye) {
            if (listener != null) {
                listener.onDyeRequested();
            }
        } else if (id == R.id.tv_hex) {
            if (listener != null) {
                listener.onHexChanged(toHex(colorPickerView.getColor()));
            }
        }
    }
}
