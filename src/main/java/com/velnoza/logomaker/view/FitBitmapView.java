package com.velnoza.logomaker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velnoza.logomaker.bean.entity.MediaElement;

/**
 * Content view of a brand-kit media element (StickerView content type 4): shows the media image
 * fitted inside its box and carries the element whose place StickerView writes back.
 */
public class FitBitmapView extends AppCompatImageView {
    public MediaElement mediaElement;

    public FitBitmapView(Context context) {
        this(context, null);
    }

    public FitBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
